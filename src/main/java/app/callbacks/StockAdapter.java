/*
 * Shows a list of StockItem entries in a RecyclerView, each as one item_stock row with the region
 * name and the stock count. The list is kept by reference, so callers that change it must notify
 * the adapter themselves.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.waspointwifi.R;

import java.util.ArrayList;

public final class StockAdapter extends RecyclerView.Adapter {
   public final ArrayList stockList;

   public StockAdapter(ArrayList stockList) {
      this.stockList = stockList;
   }

   @Override
   public final int getItemCount() {
      return this.stockList.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      RegionStockViewHolder viewHolder = (RegionStockViewHolder)holder;
      StockItem item = (StockItem)this.stockList.get(position);
      viewHolder.wilayahText.setText(item.wilayah);
      // stok is an int, so it is turned into text first; passing the int to setText would be read
      // as a string resource id.
      viewHolder.stokText.setText(String.valueOf(item.stok));
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock, parent, false);
      return new RegionStockViewHolder(view);
   }
}
