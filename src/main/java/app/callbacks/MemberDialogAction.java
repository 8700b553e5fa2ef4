package app.callbacks;

import com.example.waspointwifi.MemberActivity;
import com.google.gson.JsonObject;

/**
 * Run once the regions are loaded. Mode 1 opens the dialog for a new member, any other mode the
 * dialog for editing member.
 */
public final class MemberDialogAction implements Runnable {
   // 1 = add, otherwise edit
   public final int mode;
   public final MemberActivity activity;
   public final JsonObject member;

   public MemberDialogAction(MemberActivity activity, int mode) {
      this(activity, mode, null);
   }

   public MemberDialogAction(MemberActivity activity, int mode, JsonObject member) {
      this.mode = mode;
      this.activity = activity;
      this.member = member;
   }

   @Override
   public final void run() {
      this.activity.showMemberDialog(this.mode == 1 ? null : this.member);
   }
}
