package app.callbacks;

import android.content.Intent;

import com.example.waspointwifi.LoginActivity;
import com.example.waspointwifi.PrintVoucherActivity;
import com.example.waspointwifi.SplashActivity;

/**
 * Chooses the first screen after the splash and opens it.
 */
public final class SplashNavigationTask extends c5.j_2 implements i5.p_2 {
   public final SplashActivity activity;
   public final String userId;
   public final String wilayah;

   public SplashNavigationTask(SplashActivity activity, String userId, String wilayah, a5.d_2 continuation) {
      super(continuation);
      this.activity = activity;
      this.userId = userId;
      this.wilayah = wilayah;
   }

   @Override
   public final Object c(Object scope, Object continuation) {
      return ((SplashNavigationTask)this.create(scope, (a5.d_2)continuation)).invokeSuspend(x4.i_2.a);
   }

   @Override
   public final a5.d_2 create(Object value, a5.d_2 continuation) {
      // A fresh instance is built for each new continuation, carrying the same user id and region.
      String userId = this.userId;
      String wilayah = this.wilayah;
      return new SplashNavigationTask(this.activity, userId, wilayah, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      com.bumptech.glide.c_2.T(result);
      SplashActivity activity = this.activity;
      boolean finishing = activity.isFinishing();
      x4.i_2 unit = x4.i_2.a;
      // A splash that is already finishing starts nothing, so a late run cannot open a screen
      // after the user has left.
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
      // Finishing removes the splash from the back stack, so Back does not return to it.
      activity.finish();
      return unit;
   }
}
