/*
 * An immutable pair of a region name and its stock count, with equality, hash and text form all
 * based on both values.
 */
package app.callbacks;

import java.util.Objects;

public final class StockItem {
   public final String wilayah;
   public final int stok;

   public StockItem(String wilayah, int stok) {
      this.wilayah = wilayah;
      this.stok = stok;
   }

   @Override
   public final boolean equals(Object other) {
      // The same reference returns true at once; otherwise both fields must match.
      if (this != other) {
         if (!(other instanceof StockItem)) {
            return false;
         }

         StockItem item = (StockItem)other;
         if (!Objects.equals(this.wilayah, item.wilayah)) {
            return false;
         }

         if (this.stok != item.stok) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Combines both fields: the wilayah hash times 31 plus stok, so stok 5 adds 5 to 31 times
      // the name's hash.
      return this.wilayah.hashCode() * 31 + Integer.hashCode(this.stok);
   }

   @Override
   public final String toString() {
      // Produces text such as StockItem(wilayah=A, stok=5).
      StringBuilder builder = new StringBuilder("StockItem(wilayah=");
      builder.append(this.wilayah);
      builder.append(", stok=");
      builder.append(this.stok);
      builder.append(')');
      return builder.toString();
   }
}
