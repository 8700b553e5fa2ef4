package core

import android.view.View
import android.widget.AdapterView
import app.callbacks.VoucherRefreshTask
import com.example.waspointwifi.PrintVoucherActivity

/**
 * Spinner selection of the voucher screen. Mode 0 is the duration spinner: the chosen label
 * becomes selectedDuration and the list is filtered again. Other modes are the admin's region
 * spinner: the chosen region's vouchers are loaded.
 */
class DurationSelectListener(
    private val activity: PrintVoucherActivity,
    private val labels: List<String>,
    private val mode: Int,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (mode == 0) {
            activity.selectedDuration = labels[position]
            VoucherRefreshTask(activity, 2).run()
        } else {
            activity.fetchVouchersForAdmin(labels[position])
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
