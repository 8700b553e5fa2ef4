/*
 * Handles the reply of the multipart voucher upload and turns it into a success or error alert
 * through SessionActivity.showMessage. The caller passes in the progress dialog it showed before
 * enqueueing. Both callbacks dismiss that dialog before anything else, so the alert is not left
 * behind it. In both the success and the failure case, the server's "message" text is shown in
 * place of the built-in default whenever it is present.
 */
package app.callbacks;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.UploadVoucherActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the result of a voucher upload. The progress dialog is dismissed first on every path.
 */
public final class UploadResponseCallback implements Callback {
   public final SweetAlertDialog dialog;
   public final UploadVoucherActivity activity;

   public UploadResponseCallback(SweetAlertDialog dialog, UploadVoucherActivity activity) {
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public final void onResponse(Call call, Response response) {
      this.dialog.dismiss();
      JsonObject body = (JsonObject)response.body();
      // A missing body or status counts as a failed upload.
      if (body == null) {
         SessionActivity.showMessage(this.activity, 1, "Gagal", "Upload gagal", 8);
         return;
      }

      JsonElement status = body.get("status");
      JsonElement message = body.get("message");
      // A reply whose status is missing or false takes the error alert. For example, a body of
      // {"status":false} with no message shows "Upload gagal".
      if (status != null && status.getAsBoolean()) {
         SessionActivity.showMessage(this.activity, 2, "Berhasil", message != null ? message.getAsString() : "Upload berhasil", 8);
      } else {
         SessionActivity.showMessage(this.activity, 1, "Gagal", message != null ? message.getAsString() : "Upload gagal", 8);
      }
   }

   @Override
   public final void onFailure(Call call, Throwable t) {
      this.dialog.dismiss();
      // A Throwable's message can be null, so the fixed connection text is used in that case.
      String message = t.getMessage();
      if (message == null) {
         message = "Gagal terhubung ke server";
      }

      SessionActivity.showMessage(this.activity, 1, "Koneksi Bermasalah", message, 8);
   }
}
