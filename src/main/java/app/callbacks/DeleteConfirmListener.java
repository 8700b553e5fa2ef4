/*
 * Sends one delete request to the server for a member, a region or a voucher entry, chosen by the
 * action code, when the confirm button of a delete dialog is pressed. Each case first casts the
 * stored SessionActivity to the matching screen. It then shows a non-cancelable dialog and builds
 * a JsonObject holding an action string and the id. Finally it enqueues the call with a response
 * callback created with code 1, the same code RegionResponseCallback handles as a delete. The
 * action code must match the activity type given to the constructor, or the cast throws
 * ClassCastException.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.graphics.Color;

import cn.pedant.SweetAlert.ProgressHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.MemberActivity;
import com.example.waspointwifi.R;
import com.example.waspointwifi.RegionActivity;
import com.example.waspointwifi.VoucherManagerActivity;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   // 0 = member, 1 = region, otherwise voucher
   public final int action;
   /**
    * Downcast in onClick to MemberActivity, RegionActivity or VoucherManagerActivity, depending on
    * action.
    */
   public final SessionActivity activity;
   /**
    * Server-side id of the item to delete, sent as "id" for members and regions and as
    * "voucher_id" for vouchers.
    */
   public final String id;

   public DeleteConfirmListener(SessionActivity activity, String id, int action) {
      this.action = action;
      this.activity = activity;
      this.id = id;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      switch(this.action) {
      case 0:
         MemberActivity memberActivity = (MemberActivity)this.activity;
         // The dialog is handed to the response callback so it can be closed when the reply
         // arrives; setCancelable(false) keeps the user from dismissing it while the call is in
         // flight.
         SweetAlertDialog memberDialog = new SweetAlertDialog(memberActivity, 5);
         memberDialog.setTitleText("Menghapus member...");
         memberDialog.setCancelable(false);
         memberDialog.show();
         JsonObject memberRequest = new JsonObject();
         memberRequest.addProperty("action", "delete_member");
         memberRequest.addProperty("id", this.id);
         // enqueue sends the request asynchronously, so onClick returns before the server answers.
         Call memberCall = memberActivity.apiService.getValue().deleteMember(memberRequest);
         Callback memberCallback = new MemberResponseCallback(memberDialog, memberActivity, 1);
         memberCall.enqueue(memberCallback);
         return;
      case 1:
         RegionActivity regionActivity = (RegionActivity)this.activity;
         SweetAlertDialog regionDialog = new SweetAlertDialog(regionActivity, 5);
         regionDialog.setTitleText(regionActivity.getString(R.string.menghapus_wilayah));
         regionDialog.setCancelable(false);
         regionDialog.show();
         JsonObject regionRequest = new JsonObject();
         regionRequest.addProperty("action", "delete_wilayah");
         regionRequest.addProperty("id", this.id);
         Call regionCall = regionActivity.apiService.getValue().deleteRegion(regionRequest);
         Callback regionCallback = new RegionResponseCallback(regionDialog, regionActivity, 1);
         regionCall.enqueue(regionCallback);
         return;
      default:
         // Any action other than 0 or 1 lands here, so an unexpected code is treated as a voucher
         // deletion.
         VoucherManagerActivity voucherActivity = (VoucherManagerActivity)this.activity;
         SweetAlertDialog voucherDialog = new SweetAlertDialog(voucherActivity, 5);
         ProgressHelper progressHelper = voucherDialog.getProgressHelper();
         int barColor = Color.parseColor("#A5DC86");
         progressHelper.setBarColor(barColor);
         voucherDialog.setTitleText("Menghapus...");
         voucherDialog.setCancelable(false);
         voucherDialog.show();
         JsonObject voucherRequest = new JsonObject();
         voucherRequest.addProperty("action", "delete_voucher_manager");
         voucherRequest.addProperty("voucher_id", this.id);
         // Unlike the other two cases, the voucher request also carries the activity's current
         // wilayah value.
         voucherRequest.addProperty("wilayah", voucherActivity.wilayah);
         Call voucherCall = voucherActivity.apiService.getValue().deleteVoucherManager(voucherRequest);
         Callback voucherCallback = new VoucherManagerResponseCallback(voucherDialog, voucherActivity, 1);
         voucherCall.enqueue(voucherCallback);
      }
   }
}
