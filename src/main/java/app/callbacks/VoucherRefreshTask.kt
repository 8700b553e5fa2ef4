package app.callbacks

import app.callbacks.SessionActivity.Companion.showMessage
import com.example.waspointwifi.PrintVoucherActivity
import com.example.waspointwifi.PrinterManager

/**
 * Modes 0 and 1 report a successful print and reload the vouchers;
 * other modes re-apply the duration filter to the voucher list.
 */

class VoucherRefreshTask(
    private val activity: PrintVoucherActivity,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                showMessage(activity, 2, "Berhasil", "Voucher berhasil dicetak", 8)
                // Only mode 0 also resets the printer status to connected; mode 1 reports success
                // alone.
                PrinterManager.setStatusConnected()
                // Admins reload the picked region's vouchers; others see a progress indicator and
                // reload the full list.
                if (activity.isAdminInduk) activity.fetchVouchersForAdmin(activity.regionSpinner.selectedItem.toString())
                else {
                    activity.showProgress("Memuat voucher…")
                    activity.fetchVouchers("get_vouchers", null)
                }
            }

            1 -> {
                showMessage(activity, 2, "Berhasil", "Voucher berhasil dicetak", 8)
                if (activity.isAdminInduk) activity.fetchVouchersForAdmin(activity.regionSpinner.selectedItem.toString())
                else {
                    activity.showProgress("Memuat voucher…")
                    activity.fetchVouchers("get_vouchers", null)
                }
            }

            else -> {
                // "Semua Durasi" keeps every voucher; any other label must equal formatDuration
                // output exactly to match.
                val filtered = activity.vouchers.filter { v ->
                    activity.selectedDuration == "Semua Durasi" ||
                    PrintVoucherActivity.formatDuration(v.duration) == activity.selectedDuration
                }
                activity.adapter.apply { items = filtered; notifyDataSetChanged() }
                PrintVoucherActivity.dismissDialog(activity)
            }
        }
    }

}
