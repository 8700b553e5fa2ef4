package app.callbacks;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the result of a request that changes data. The progress dialog is dismissed first on
 * every path; only a reply whose "status" reads true counts as success and runs onSuccess.
 */
public abstract class ResultCallback implements Callback {
   public final SweetAlertDialog dialog;
   public final SessionActivity activity;

   protected ResultCallback(SweetAlertDialog dialog, SessionActivity activity) {
      this.dialog = dialog;
      this.activity = activity;
   }

   // Shows the success message and reloads what the request changed.
   protected abstract void onSuccess();

   @Override
   public final void onResponse(Call call, Response response) {
      this.dialog.dismiss();
      JsonObject body = (JsonObject)response.body();
      JsonElement status = body == null ? null : body.get("status");
      if (status != null && status.getAsBoolean()) {
         this.onSuccess();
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
