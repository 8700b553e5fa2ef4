package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.Set;

/**
 * Stand-in for the ESC/POS Bluetooth printer library (not served here). Looks up the first
 * paired printer.
 */
public final class BluetoothPrinters {

   /**
    * A connected BluetoothConnection to the first bonded device of the imaging (printer) class,
    * else to the first bonded device; null when Bluetooth is off, nothing is paired or the
    * connection fails.
    */
   public static BluetoothConnection firstPaired() {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null || !adapter.isEnabled()) {
         return null;
      }
      Set<BluetoothDevice> bonded = adapter.getBondedDevices();
      if (bonded == null || bonded.isEmpty()) {
         return null;
      }
      BluetoothDevice chosen = bonded.iterator().next();
      for (BluetoothDevice device : bonded) {
         BluetoothClass type = device.getBluetoothClass();
         if (type != null && type.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
            chosen = device;
            break;
         }
      }
      try {
         return new BluetoothConnection(chosen).connect();
      } catch (IOException e) {
         return null;
      }
   }
}
