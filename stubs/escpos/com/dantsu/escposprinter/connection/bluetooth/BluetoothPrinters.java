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
    * A connected BluetoothConnection to the first bonded device of the imaging (printer) class;
    * null when Bluetooth is off, no printer is paired or the connection fails.
    */
   public static BluetoothConnection firstPaired() {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      Set<BluetoothDevice> bonded = adapter == null || !adapter.isEnabled() ? null : adapter.getBondedDevices();
      if (bonded == null) {
         return null;
      }
      for (BluetoothDevice device : bonded) {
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
