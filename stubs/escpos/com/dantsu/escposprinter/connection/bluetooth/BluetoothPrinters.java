package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;

/**
 * Stand-in for the ESC/POS Bluetooth printer library (not served here). Looks up the first
 * paired printer.
 */
public final class BluetoothPrinters {

   /**
    * A connected BluetoothConnection to the first bonded device of the imaging (printer) class;
    * null when Bluetooth is off, no printer is paired or the connection fails.
    */
   public static BluetoothConnection firstPaired() {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null || !adapter.isEnabled() || adapter.getBondedDevices() == null) {
         return null;
      }
      for (BluetoothDevice device : adapter.getBondedDevices()) {
         BluetoothClass type = device.getBluetoothClass();
         if (type != null && type.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
            try {
               return new BluetoothConnection(device).connect();
            } catch (IOException e) {
               return null;
            }
         }
      }
      return null;
   }
}
