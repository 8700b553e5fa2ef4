/*
 * Handles clicks on the voucher upload screen. Code 0 opens the file picker for .xlsx
 * spreadsheets, and any other code uploads the file chosen earlier. The upload reads the selected
 * username and wilayah from the two spinners and shows a non-cancelable progress dialog. It then
 * sends a multipart request with those two text parts and the file under file_excel, and
 * UploadResponseCallback handles the reply.
 */
package app.callbacks;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.UploadVoucherActivity;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

public final class UploadVoucherClickListener implements View.OnClickListener {
   // 0 opens the file picker, otherwise uploads the chosen file
   public final int action;
   public final UploadVoucherActivity activity;

   public UploadVoucherClickListener(UploadVoucherActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      UploadVoucherActivity activity = this.activity;
      if (action != 0) {
         File selected = activity.selectedFile;
         // The upload needs selectedFile set by the picker first; without it only a notice is
         // shown and nothing is sent.
         if (selected == null) {
            SessionActivity.showMessage(activity, 3, "Perhatian", "File belum dipilih", 8);
            return;
         }

         AdapterView spinner = activity.spinnerUsername;
         String username = spinner.getSelectedItem().toString();
         spinner = activity.spinnerWilayah;
         String wilayah = spinner.getSelectedItem().toString();
         SweetAlertDialog dialog = new SweetAlertDialog(activity, 5);
         dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
         dialog.setTitleText("Mengupload...");
         dialog.setCancelable(false);
         dialog.show();
         // The file part keeps the local file name but uses a wildcard media type, so the server
         // gets the name without a specific content type.
         MultipartBody.Part filePart = MultipartBody.Part.createFormData("file_excel", selected.getName(), RequestBody.create(selected, MediaType.parse("*/*")));
         RequestBody usernameBody = RequestBody.create(username, MediaType.parse("text/plain"));
         RequestBody wilayahBody = RequestBody.create(wilayah, MediaType.parse("text/plain"));
         Call call = activity.apiService.getValue().uploadVoucher(usernameBody, wilayahBody, filePart);
         Callback callback = new UploadResponseCallback(dialog, activity);
         call.enqueue(callback);
      } else {
         // The chosen file reaches the launcher's result callback, not this method.
         activity.filePickerLauncher.launch("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
      }
   }
}
