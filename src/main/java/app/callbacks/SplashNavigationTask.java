/*
 * A Kotlin coroutine body that moves the splash screen on to its next activity. invoke makes a
 * fresh copy bound to the given continuation and runs it. invokeSuspend does nothing if the splash
 * activity is already finishing. Otherwise it opens voucher printing with the stored user id and
 * wilayah when both are present, or login when either is missing, then finishes the splash screen.
 */
package app.callbacks;

import android.content.Intent;

import com.example.waspointwifi.LoginActivity;
import com.example.waspointwifi.PrintVoucherActivity;
import com.example.waspointwifi.SplashActivity;

public final class SplashNavigationTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final SplashActivity activity;
   public final String userId;
   public final String wilayah;

   public SplashNavigationTask(SplashActivity activity, String userId, String wilayah, kotlin.coroutines.Continuation continuation) {
      super(2, continuation);
      this.activity = activity;
      this.userId = userId;
      this.wilayah = wilayah;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // create ignores the scope argument and builds a new instance, so each run has its own
      // continuation.
      return ((SplashNavigationTask)this.create(scope, (kotlin.coroutines.Continuation)continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
      String userId = this.userId;
      String wilayah = this.wilayah;
      return new SplashNavigationTask(this.activity, userId, wilayah, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the coroutine was resumed with a failure, before any navigation happens.
      kotlin.ResultKt.throwOnFailure(result);
      SplashActivity activity = this.activity;
      boolean finishing = activity.isFinishing();
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      // Returning early keeps a second activity from starting once the splash screen is already
      // closing.
      if (finishing) {
         return unit;
      }

      String userId = this.userId;
      String wilayah;
      Intent intent;
      // A stored session goes straight to voucher printing, otherwise to login
      if (userId != null && (wilayah = this.wilayah) != null) {
         intent = new Intent(activity, PrintVoucherActivity.class);
         intent.putExtra("user_id", userId);
         intent.putExtra("wilayah", wilayah);
      } else {
         intent = new Intent(activity, LoginActivity.class);
      }

      activity.startActivity(intent);
      activity.finish();
      return unit;
   }
}
