/*
 * Chains splash animations: when the current animation ends, it starts the next AlphaAnimation on
 * the image view in the splash activity's binding. The start and repeat events are ignored.
 */
package app.callbacks;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.example.waspointwifi.SplashActivity;

public final class SplashFadeListener implements Animation.AnimationListener {
   public final SplashActivity activity;
   public final AlphaAnimation nextAnimation;

   public SplashFadeListener(SplashActivity activity, AlphaAnimation nextAnimation) {
      this.activity = activity;
      this.nextAnimation = nextAnimation;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      // binding.target is cast to ImageView, so the binding's target must be the splash image.
      DispatchingCallback binding = this.activity.binding;
      ((ImageView)binding.target).startAnimation(this.nextAnimation);
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
