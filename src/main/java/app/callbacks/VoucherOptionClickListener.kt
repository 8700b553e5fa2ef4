/*
 * Routes clicks from a voucher's dialogs. In the action list, item 0 opens a PDF design picker
 * whose clicks reach a new listener in mode 0, and that listener hands the design position to
 * activity.printVoucher. Item 1 prints through VoucherPrintAction if PrinterManager reports ready,
 * otherwise it warns and opens the device dialog.
 */
package app.callbacks

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.callbacks.SessionActivity.Companion.showMessage
import com.example.waspointwifi.PrintVoucherActivity
import com.example.waspointwifi.PrinterManager

/**
 * Click handler for a single voucher's dialogs.
 * Mode 0 receives the chosen PDF design; other modes handle the action list
 * (0 = choose a PDF design, 1 = print on the printer).
 */

class VoucherOptionClickListener(
    private val activity: PrintVoucherActivity,
    private val voucher: Voucher,
    private val mode: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                // which is the picked design's position, so tapping Desain C passes 2.
                activity.printVoucher(voucher, false, which)
            }

            else -> when (which) {
                // Any position other than 0 or 1 matches no branch and does nothing.
                0 -> {
                    val designs = arrayOf("Desain A", "Desain B", "Desain C")
                    AlertDialog.Builder(activity).apply {
                        setTitle("Pilih Desain PDF")
                        setItems(designs, VoucherOptionClickListener(activity, voucher, 0))
                    }.create().show()
                }

                1 -> {
                    val printAction = VoucherPrintAction(activity, voucher, 1)
                    if (PrinterManager.isReady()) {
                        printAction.invoke()
                    } else {
                        showMessage(activity, 1, "Printer Belum Siap", "Nyalakan atau sambungkan printer terlebih dahulu", 8)
                        // Nothing is queued or retried here, so the user must choose print again
                        // once a printer is connected.
                        PrinterManager.showDeviceDialog(activity)
                    }
                }
            }
        }
    }

}
