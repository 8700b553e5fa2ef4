package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.waspointwifi.MemberActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A member row's Edit or Del button. Edit reloads the regions, then opens the member dialog filled
 * with this member; Del asks to confirm before the delete is sent.
 */
public final class MemberActionListener implements View.OnClickListener {
   // 0 = edit, otherwise delete
   public final int action;
   public final MemberActivity activity;
   public final JsonObject member;

   public MemberActionListener(MemberActivity activity, JsonObject member, int action) {
      this.action = action;
      this.activity = activity;
      this.member = member;
   }

   @Override
   public final void onClick(View view) {
      MemberActivity activity = this.activity;
      if (this.action == 0) {
         JsonObject request = new JsonObject();
         request.addProperty("action", "get_regions");
         activity.apiService.getValue().getRegions(request).enqueue(new MemberRegionsCallback(activity, new MemberDialogAction(activity, 0, this.member)));
         return;
      }

      JsonElement id = this.member.get("id");
      new AlertDialog.Builder(activity)
            .setTitle("Hapus Member")
            .setMessage("Yakin ingin menghapus member ini?")
            .setPositiveButton("Hapus", new DeleteConfirmListener(activity, id == null ? "" : id.getAsString(), 0))
            .setNegativeButton("Batal", null)
            .show();
   }
}
