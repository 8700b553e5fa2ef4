/*
 * Holds the two text views of one stock row. It looks them up once when the row view is created,
 * so StockAdapter can fill them on every bind without searching the layout again.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.waspointwifi.R;

public final class RegionStockViewHolder extends RecyclerView.ViewHolder {
   public final TextView wilayahText;
   public final TextView stokText;

   public RegionStockViewHolder(View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.tvWilayah);
      this.wilayahText = (TextView)view;
      view = itemView.findViewById(R.id.tvStok);
      this.stokText = (TextView)view;
   }
}
