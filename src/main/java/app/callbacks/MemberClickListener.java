/*
 * Handles clicks for two member-screen buttons. Code 0 requests the region list from the server
 * and passes the reply to MemberRegionsCallback together with a MemberDialogAction built with code
 * 1. Any other code exports the member table view to PDF with the label MemberTable.
 */
package app.callbacks;

import android.view.View;
import android.widget.TableLayout;

import com.example.waspointwifi.MemberActivity;
import com.example.waspointwifi.R;
import com.google.gson.JsonObject;

public final class MemberClickListener implements View.OnClickListener {
   // 0 loads the regions, otherwise exports the member table
   public final int action;
   public final MemberActivity activity;

   public MemberClickListener(MemberActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      MemberActivity activity = this.activity;
      if (action != 0) {
         TableLayout table = (TableLayout)activity.findViewById(R.id.tableMembers);
         activity.exportTableToPdf(table, "MemberTable");
      } else {
         // Created before the request and handed to the callback that receives the regions reply,
         // so the follow-up waits for the server data.
         MemberDialogAction onRegionsLoaded = new MemberDialogAction(activity, 1);
         JsonObject request = new JsonObject();
         request.addProperty("action", "get_regions");
         activity.apiService.getValue().getRegions(request).enqueue(new MemberRegionsCallback(activity, onRegionsLoaded));
         return;
      }
   }
}
