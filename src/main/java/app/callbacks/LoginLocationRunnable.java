/*
 * Finishes a location lookup on the login screen's UI thread. Code 0 dismisses the loading dialog
 * if one exists. Any other code posts a code-0 instance to close the dialog, writes the shared
 * LocationUtil address fields to the debug log and enables the login button.
 */
package app.callbacks;

import android.app.Dialog;
import android.util.Log;

import com.example.waspointwifi.LoginActivity;

public final class LoginLocationRunnable implements Runnable {
   // 0 dismisses the loading dialog, otherwise logs the location and enables the button
   public final int action;
   public final LoginActivity activity;

   public LoginLocationRunnable(LoginActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void run() {
      int action = this.action;
      LoginActivity activity = this.activity;
      if (action != 0) {
         // Posting a new instance instead of dismissing inline queues the dismissal behind this
         // runnable on the UI thread.
         activity.runOnUiThread(new LoginLocationRunnable(activity, 0));
         // String.concat throws NullPointerException on a null argument, so every LocationUtil
         // field must already be set when this runs.
         Log.d("LocationUtil", "Desa: ".concat(LocationUtil.desa));
         Log.d("LocationUtil", "Kecamatan: ".concat(LocationUtil.kecamatan));
         Log.d("LocationUtil", "Kabupaten: ".concat(LocationUtil.kabupaten));
         Log.d("LocationUtil", "Kota: ".concat(LocationUtil.kota));
         Log.d("LocationUtil", "Provinsi: ".concat(LocationUtil.provinsi));
         activity.binding.btnLogin.setEnabled(true);
      } else {
         Dialog dialog = activity.loadingDialog;
         if (dialog != null) {
            dialog.dismiss();
         }

      }
   }
}
