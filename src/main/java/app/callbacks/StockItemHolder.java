package app.callbacks;

/**
 * One region of the upload screen with the username it belongs to.
 */
public final class StockItemHolder {
   public final String username;
   public final String namaWilayah;

   public StockItemHolder(String username, String namaWilayah) {
      this.username = username;
      this.namaWilayah = namaWilayah;
   }
}
