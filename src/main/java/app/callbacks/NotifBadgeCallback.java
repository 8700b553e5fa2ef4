package app.callbacks;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the number of get_notif_flash notifications on the footer badge. The badge is hidden
 * at zero, on a false status and on failure.
 */
public final class NotifBadgeCallback implements Callback<JsonObject> {
   public final TextView badge;
   public final SessionActivity activity;
   // True for the periodic refresh; the badge shows the same count either way.
   public final boolean isFlash;

   public NotifBadgeCallback(TextView badge, SessionActivity activity, boolean isFlash) {
      this.badge = badge;
      this.activity = activity;
      this.isFlash = isFlash;
   }

   @Override
   public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      JsonObject body = response.body();
      int count = 0;
      if (body != null) {
         JsonElement status = body.get("status");
         JsonArray notifications = body.getAsJsonArray("notifications");
         if (status != null && status.getAsBoolean() && notifications != null) {
            count = notifications.size();
         }
      }

      if (count > 0) {
         this.badge.setText(String.valueOf(count));
         this.badge.setVisibility(View.VISIBLE);
      } else {
         this.badge.setVisibility(View.GONE);
      }
   }

   @Override
   public final void onFailure(Call<JsonObject> call, Throwable t) {
      this.badge.setVisibility(View.GONE);
   }
}
