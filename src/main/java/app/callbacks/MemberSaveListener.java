/*
 * Handles the save button of the member form dialog. It trims the three text inputs and reads the
 * role, the confirmed switch and the selected region, then requires username, full name and region
 * name to be filled. It then sends an edit_member or a tambah_member request. The region spinner
 * position is used as an index into the activity's regionList, so the spinner must list regions in
 * the same order as that list. The reply goes to MemberResponseCallback with code 2 for edits and
 * 0 for additions, along with the dialog shown while waiting.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.waspointwifi.MemberActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class MemberSaveListener implements DialogInterface.OnClickListener {
   public final EditText usernameInput;
   public final EditText fullNameInput;
   public final EditText passwordInput;
   public final Spinner roleSpinner;
   public final Switch confirmedSwitch;
   public final Spinner regionSpinner;
   public final MemberActivity activity;
   /**
    * True when an existing member is edited; then member supplies the id and an empty password is
    * left out of the request.
    */
   public final boolean isEdit;
   /**
    * The member being edited, read only for its "id"; may be null.
    */
   public final JsonObject member;

   public MemberSaveListener(EditText usernameInput, EditText fullNameInput, EditText passwordInput, Spinner roleSpinner, Switch confirmedSwitch, Spinner regionSpinner, MemberActivity activity, boolean isEdit, JsonObject member) {
      this.usernameInput = usernameInput;
      this.fullNameInput = fullNameInput;
      this.passwordInput = passwordInput;
      this.roleSpinner = roleSpinner;
      this.confirmedSwitch = confirmedSwitch;
      this.regionSpinner = regionSpinner;
      this.activity = activity;
      this.isEdit = isEdit;
      this.member = member;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      MemberActivity activity = this.activity;
      ArrayList regions = activity.regionList;
      String username = kotlin.text.StringsKt.trim((CharSequence) this.usernameInput.getText().toString()).toString();
      String fullName = kotlin.text.StringsKt.trim((CharSequence) this.fullNameInput.getText().toString()).toString();
      String password = kotlin.text.StringsKt.trim((CharSequence) this.passwordInput.getText().toString()).toString();
      String role = this.roleSpinner.getSelectedItem().toString();
      boolean checked = this.confirmedSwitch.isChecked();
      // Stays "0" when no region is selected or the selected entry has no "id".
      String regionId = "0";
      String confirmed = checked ? "1" : "0";
      int position = this.regionSpinner.getSelectedItemPosition();
      // Out-of-range positions, including -1 for no selection, yield null instead of throwing;
      // with 3 regions, position 3 gives null and the region name ends up empty.
      JsonObject region = (JsonObject)(position >= 0 && position < regions.size()
            ? regions.get(position) : null);
      JsonElement nameElement;
      String regionName;
      // A missing or JSON-null nama_wilayah counts as no name, which the required-field check
      // below then rejects.
      if (region != null && (nameElement = region.get("nama_wilayah")) != null && !nameElement.isJsonNull()) {
         regionName = nameElement.getAsString();
      } else {
         regionName = null;
      }

      if (regionName == null) {
         regionName = "";
      }

      JsonObject regionForId = (JsonObject)(position >= 0 && position < regions.size()
            ? regions.get(position) : null);
      JsonElement idElement;
      String selectedRegionId;
      // Reads the id of the same list entry; any primitive becomes a string, so a numeric id 7 is
      // sent as "7".
      if (regionForId != null && (idElement = regionForId.get("id")) != null) {
         selectedRegionId = idElement.getAsString();
      } else {
         selectedRegionId = null;
      }

      if (selectedRegionId != null) {
         regionId = selectedRegionId;
      }

      // Only username, full name and region name are required here; an empty password passes this
      // check.
      if (username.length() == 0 || fullName.length() == 0 || regionName.length() == 0) {
         SessionActivity.showMessage(activity, 1, "Field Kosong", "Semua field wajib diisi", 8);
         return;
      }

      if (this.isEdit) {
         JsonObject member = this.member;
         JsonElement memberIdElement;
         String memberIdValue;
         if (member != null && (memberIdElement = member.get("id")) != null) {
            memberIdValue = memberIdElement.getAsString();
         } else {
            memberIdValue = null;
         }

         // A null member or missing id sends an empty id string rather than stopping locally.
         String memberId = memberIdValue == null ? "" : memberIdValue;
         SweetAlertDialog dialog = new SweetAlertDialog(activity, 5);
         dialog.setTitleText("Mengupdate member...");
         dialog.setCancelable(false);
         dialog.show();
         JsonObject request = new JsonObject();
         request.addProperty("action", "edit_member");
         request.addProperty("id", memberId);
         request.addProperty("username", username);
         request.addProperty("nama_lengkap", fullName);
         request.addProperty("wilayah", regionName);
         request.addProperty("region_id", regionId);
         request.addProperty("role", role);
         request.addProperty("admin_is_confirmed", confirmed);
         // An empty password keeps the current one
         if (password.length() > 0) {
            request.addProperty("password", password);
         }

         // Passes code 2 for the edit path, against 0 for the add path below and 1 from
         // DeleteConfirmListener.
         activity.apiService.getValue().editMember(request).enqueue(new MemberResponseCallback(dialog, activity, 2));
         return;
      }

      // Add path, reached only when isEdit is false; the password is sent even when empty.
      SweetAlertDialog dialog = new SweetAlertDialog(activity, 5);
      dialog.setTitleText("Menambahkan member...");
      dialog.setCancelable(false);
      dialog.show();
      JsonObject request = new JsonObject();
      request.addProperty("action", "tambah_member");
      request.addProperty("username", username);
      request.addProperty("nama_lengkap", fullName);
      request.addProperty("wilayah", regionName);
      request.addProperty("region_id", regionId);
      request.addProperty("password", password);
      request.addProperty("role", role);
      request.addProperty("admin_is_confirmed", confirmed);
      activity.apiService.getValue().addMember(request).enqueue(new MemberResponseCallback(dialog, activity, 0));
   }
}
