/*
 * Dismisses the waiting dialog after a region add, delete or update request, chosen by a type
 * code, and reports the result on the region screen. All three branches of each method have the
 * same shape and differ only in the string resources shown. On a response, success means a body
 * whose status field is true. Success shows a confirmation and calls loadRegions to refresh the
 * list; anything else shows the server's message or a generic fallback. On failure, the
 * throwable's message is shown, or a per-type fallback when it has none.
 */
package app.callbacks;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.R;
import com.example.waspointwifi.RegionActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RegionResponseCallback implements Callback<JsonObject> {
   // 0 = add region, 1 = delete region, otherwise update region
   public final int type;
   public final SweetAlertDialog dialog;
   public final RegionActivity activity;

   public RegionResponseCallback(SweetAlertDialog dialog, RegionActivity activity, int type) {
      this.type = type;
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public final void onFailure(Call call, Throwable t) {
      switch(this.type) {
      case 0: {
         this.dialog.dismiss();
         RegionActivity activity = this.activity;
         String title = activity.getString(R.string.koneksi_bermasalah);
         String errorMessage = t.getMessage();
         String message = errorMessage;
         // A throwable with a null message, for example, shows the gagal_menambahkan_wilayah
         // string instead of empty text.
         if (errorMessage == null) {
            message = activity.getString(R.string.gagal_menambahkan_wilayah);
         }

         SessionActivity.showMessage(activity, 1, title, message, 8);
         return;
      }
      // Delete failure: same handling, with the deletion fallback text.
      case 1: {
         this.dialog.dismiss();
         RegionActivity activity = this.activity;
         String title = activity.getString(R.string.koneksi_bermasalah);
         String errorMessage = t.getMessage();
         String message = errorMessage;
         if (errorMessage == null) {
            message = activity.getString(R.string.gagal_menghapus_wilayah);
         }

         SessionActivity.showMessage(activity, 1, title, message, 8);
         return;
      }
      // Update failure, also reached for any unknown type code.
      default: {
         this.dialog.dismiss();
         RegionActivity activity = this.activity;
         String title = activity.getString(R.string.koneksi_bermasalah);
         String errorMessage = t.getMessage();
         String message = errorMessage;
         if (errorMessage == null) {
            message = activity.getString(R.string.gagal_update_wilayah);
         }

         SessionActivity.showMessage(activity, 1, title, message, 8);
      }
      }
   }

   @Override
   public final void onResponse(Call call, Response response) {
      switch(this.type) {
      case 0: {
         this.dialog.dismiss();
         JsonObject body = (JsonObject)response.body();
         RegionActivity activity = this.activity;
         if (body != null) {
            JsonElement status = body.get("status");
            if (status != null) {
               // Gson parses a non-boolean primitive as text, so a string "true" counts as success
               // while a number such as 1 does not.
               if (status.getAsBoolean()) {
                  String title = activity.getString(R.string.berhasil);
                  String message = activity.getString(R.string.wilayah_berhasil_ditambahkan);
                  SessionActivity.showMessage(activity, 2, title, message, 8);
                  // Reloads only on success, so the list reflects the change made on the server.
                  activity.loadRegions();
                  return;
               }
            }
         }

         String title = activity.getString(R.string.gagal);
         // A body of {status:false, message:"x"} shows "x"; {status:false} or a null body shows
         // terjadi_kesalahan.
         String message = null;
         if (body != null) {
            JsonElement messageElement = body.get("message");
            if (messageElement != null) {
               message = messageElement.getAsString();
            }
         }

         if (message == null) {
            message = activity.getString(R.string.terjadi_kesalahan);
         }

         SessionActivity.showMessage(activity, 1, title, message, 8);
         return;
      }
      // Delete reply: same handling as the add branch, with the deletion success text.
      case 1: {
         this.dialog.dismiss();
         JsonObject body = (JsonObject)response.body();
         RegionActivity activity = this.activity;
         if (body != null) {
            JsonElement status = body.get("status");
            if (status != null) {
               if (status.getAsBoolean()) {
                  String title = activity.getString(R.string.berhasil);
                  String message = activity.getString(R.string.wilayah_berhasil_dihapus);
                  SessionActivity.showMessage(activity, 2, title, message, 8);
                  activity.loadRegions();
                  return;
               }
            }
         }

         String title = activity.getString(R.string.gagal);
         String message = null;
         if (body != null) {
            JsonElement messageElement = body.get("message");
            if (messageElement != null) {
               message = messageElement.getAsString();
            }
         }

         if (message == null) {
            message = activity.getString(R.string.terjadi_kesalahan);
         }

         SessionActivity.showMessage(activity, 1, title, message, 8);
         return;
      }
      // Update reply: same handling, with the update success text; any unknown type code also ends
      // here.
      default: {
         this.dialog.dismiss();
         JsonObject body = (JsonObject)response.body();
         RegionActivity activity = this.activity;
         if (body != null) {
            JsonElement status = body.get("status");
            if (status != null) {
               if (status.getAsBoolean()) {
                  String title = activity.getString(R.string.berhasil);
                  String message = activity.getString(R.string.wilayah_berhasil_diperbarui);
                  SessionActivity.showMessage(activity, 2, title, message, 8);
                  activity.loadRegions();
                  return;
               }
            }
         }

         String title = activity.getString(R.string.gagal);
         String message = null;
         if (body != null) {
            JsonElement messageElement = body.get("message");
            if (messageElement != null) {
               message = messageElement.getAsString();
            }
         }

         if (message == null) {
            message = activity.getString(R.string.terjadi_kesalahan);
         }

         SessionActivity.showMessage(activity, 1, title, message, 8);
      }
      }
   }
}
