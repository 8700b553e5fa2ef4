package app.callbacks;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.MemberActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the result of an add, delete or edit member request. The progress dialog is dismissed
 * first, and the member list is reloaded only on success.
 */
public final class MemberResponseCallback implements Callback {
   // 0 = add member, 1 = delete member, otherwise edit member
   public final int type;
   public final SweetAlertDialog dialog;
   public final MemberActivity activity;

   public MemberResponseCallback(SweetAlertDialog dialog, MemberActivity activity, int type) {
      this.type = type;
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public final void onResponse(Call call, Response response) {
      this.dialog.dismiss();
      JsonObject body = (JsonObject)response.body();
      JsonElement status = body == null ? null : body.get("status");
      if (status != null && status.getAsBoolean()) {
         String message = this.type == 0 ? "Member berhasil ditambahkan"
               : this.type == 1 ? "Member berhasil dihapus" : "Member berhasil diperbarui";
         SessionActivity.showMessage(this.activity, 2, "Berhasil", message, 8);
         this.activity.loadMembers();
         return;
      }

      // The server's "message" is shown as sent, a generic text without it.
      JsonElement message = body == null ? null : body.get("message");
      SessionActivity.showMessage(this.activity, 1, "Gagal", message == null ? "Terjadi kesalahan" : message.getAsString(), 8);
   }

   @Override
   public final void onFailure(Call call, Throwable t) {
      this.dialog.dismiss();
      String message = t.getMessage();
      SessionActivity.showMessage(this.activity, 1, "Koneksi Bermasalah", message == null ? "Gagal terhubung ke server" : message, 8);
   }
}
