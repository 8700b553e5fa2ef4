package app.callbacks

import com.example.waspointwifi.PrintVoucherActivity

/**
 * The print entry of the action list. Mode is that list's index, so mode 1 prints on the printer;
 * the design stays 0 as on a tap.
 */
class VoucherPrintAction(
    private val activity: PrintVoucherActivity,
    private val voucher: Voucher,
    private val mode: Int,
) : () -> Unit {

    override fun invoke() {
        activity.printVoucher(voucher, mode == 1, 0)
    }
}
