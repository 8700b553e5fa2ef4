package app.callbacks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * The address parts of the device's last known location. They stay empty until a lookup finds an
 * address.
 */
public final class LocationUtil {
   public static String desa = "";
   public static String kecamatan = "";
   public static String kabupaten = "";
   public static String kota = "";
   public static String provinsi = "";

   /**
    * Geocoder blocks, so this runs off the main thread. Without location permission, a known
    * location or an address the parts keep their values.
    */
   public static void lookup(Context context) {
      try {
         LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
         Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
         if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
         }
         if (location == null) {
            return;
         }

         List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
         if (addresses == null || addresses.isEmpty()) {
            return;
         }

         // Indonesian addresses: sub-locality is the desa, locality the kecamatan, sub-admin area
         // the kabupaten or kota ("Kota ..."), admin area the provinsi. The one not given is cleared.
         Address address = addresses.get(0);
         desa = text(address.getSubLocality());
         kecamatan = text(address.getLocality());
         String area = text(address.getSubAdminArea());
         kota = area.startsWith("Kota") ? area : "";
         kabupaten = area.startsWith("Kota") ? "" : area;
         provinsi = text(address.getAdminArea());
      } catch (Exception e) {
         // SecurityException without permission, IOException when the geocoder service fails
         Log.w("LocationUtil", "Lokasi tidak tersedia", e);
      }
   }

   private static String text(String value) {
      return value == null ? "" : value;
   }
}
