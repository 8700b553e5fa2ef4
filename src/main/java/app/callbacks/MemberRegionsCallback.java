package app.callbacks;

import com.example.waspointwifi.MemberActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The get_regions reply of the member screen: refills the activity's region list, then runs
 * onRegionsLoaded (which opens the member dialog).
 */
public final class MemberRegionsCallback implements Callback {
   public final MemberActivity activity;
   public final Runnable onRegionsLoaded;

   public MemberRegionsCallback(MemberActivity activity, Runnable onRegionsLoaded) {
      this.activity = activity;
      this.onRegionsLoaded = onRegionsLoaded;
   }

   @Override
   public final void onResponse(Call call, Response response) {
      JsonObject body = (JsonObject)response.body();
      JsonArray regions = body == null ? null : body.getAsJsonArray("regions");
      this.activity.regionList.clear();
      // Without regions the dialog still opens; its empty region spinner makes Save refuse.
      if (regions != null) {
         for (JsonElement region : regions) {
            this.activity.regionList.add(region.getAsJsonObject());
         }
      }

      this.onRegionsLoaded.run();
   }

   @Override
   public final void onFailure(Call call, Throwable t) {
      String message = t.getMessage();
      SessionActivity.showMessage(this.activity, 1, "Koneksi Bermasalah", message == null ? "Gagal memuat data wilayah" : message, 8);
   }
}
