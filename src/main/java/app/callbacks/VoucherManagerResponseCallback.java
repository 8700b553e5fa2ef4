package app.callbacks;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.VoucherManagerActivity;

/**
 * Reports a voucher manager request; the voucher list is reloaded only on success.
 */
public final class VoucherManagerResponseCallback extends ResultCallback {
   // 1 = delete voucher, the only request sent with this callback
   public final int type;
   public final VoucherManagerActivity voucherActivity;

   public VoucherManagerResponseCallback(SweetAlertDialog dialog, VoucherManagerActivity activity, int type) {
      super(dialog, activity);
      this.type = type;
      this.voucherActivity = activity;
   }

   @Override
   protected final void onSuccess() {
      SessionActivity.showMessage(this.activity, 2, "Berhasil", "Voucher berhasil dihapus", 8);
      this.voucherActivity.loadVouchers();
   }
}
