/*
 * A Kotlin no-argument function object whose action code picks one of three follow-ups for the
 * login screen. Code 0 posts a dialog-dismissing runnable and re-enables login. Code 1 opens
 * voucher printing and closes the login screen. Any other code posts the runnable that logs the
 * resolved location, and every path returns Unit.
 */
package app.callbacks;

import android.content.Intent;

import com.example.waspointwifi.LoginActivity;
import com.example.waspointwifi.PrintVoucherActivity;

public final class LoginActionLambda extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function0<Object> {
   public final int action;
   public final LoginActivity activity;

   public LoginActionLambda(LoginActivity activity, int action) {
      super(0);
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      int action = this.action;
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      LoginActivity activity = this.activity;
      if (action != 0) {
         if (action != 1) {
            activity.runOnUiThread(new LoginLocationRunnable(activity, 1));
         } else {
            activity.startActivity(new Intent(activity, PrintVoucherActivity.class));
            activity.finish();
         }
      } else {
         activity.runOnUiThread(new LoginLocationRunnable(activity, 0));
         activity.setLoginEnabled(true);
      }

      return unit;
   }
}
