package app.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.example.waspointwifi.UploadVoucherActivity;

import java.util.ArrayList;

/**
 * Fills the region spinner with the loaded regions and selects the region of the chosen username.
 */
public final class UsernameSelectListener implements AdapterView.OnItemSelectedListener {
   public final UploadVoucherActivity activity;

   public UsernameSelectListener(UploadVoucherActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      UploadVoucherActivity activity = this.activity;
      String username = parent.getItemAtPosition(position).toString();
      ArrayList names = new ArrayList();
      // The first region of that username is selected; without one the first region stays.
      int selected = -1;
      for (StockItemHolder holder : activity.stockList) {
         if (selected < 0 && holder.username.equals(username)) {
            selected = names.size();
         }

         names.add(holder.namaWilayah);
      }

      activity.spinnerWilayah.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, names));
      activity.spinnerWilayah.setSelection(Math.max(selected, 0));
   }

   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
