package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.waspointwifi.RegionActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A region row's Edit or Hapus button. Edit opens the region dialog filled with this region;
 * Hapus asks to confirm before the delete is sent.
 */
public final class RegionActionListener implements View.OnClickListener {
   // 0 = edit, otherwise delete
   public final int action;
   public final RegionActivity activity;
   public final JsonObject region;

   public RegionActionListener(RegionActivity activity, JsonObject region, int action) {
      this.action = action;
      this.activity = activity;
      this.region = region;
   }

   @Override
   public final void onClick(View view) {
      RegionActivity activity = this.activity;
      if (this.action == 0) {
         activity.showRegionDialog(this.region);
         return;
      }

      JsonElement id = this.region.get("id");
      new AlertDialog.Builder(activity)
            .setTitle("Hapus Wilayah")
            .setMessage("Yakin ingin menghapus wilayah ini?")
            .setPositiveButton("Hapus", new DeleteConfirmListener(activity, id == null ? "" : id.getAsString(), 1))
            .setNegativeButton("Batal", null)
            .show();
   }
}
