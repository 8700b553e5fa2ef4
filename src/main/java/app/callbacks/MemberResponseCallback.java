package app.callbacks;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.MemberActivity;

/**
 * Reports the result of an add, delete or edit member request; the member list is reloaded only on
 * success.
 */
public final class MemberResponseCallback extends ResultCallback {
   // 0 = add member, 1 = delete member, otherwise edit member
   public final int type;
   public final MemberActivity memberActivity;

   public MemberResponseCallback(SweetAlertDialog dialog, MemberActivity activity, int type) {
      super(dialog, activity);
      this.type = type;
      this.memberActivity = activity;
   }

   @Override
   protected final void onSuccess() {
      String message = this.type == 0 ? "Member berhasil ditambahkan"
            : this.type == 1 ? "Member berhasil dihapus" : "Member berhasil diperbarui";
      SessionActivity.showMessage(this.activity, 2, "Berhasil", message, 8);
      this.memberActivity.loadMembers();
   }
}
