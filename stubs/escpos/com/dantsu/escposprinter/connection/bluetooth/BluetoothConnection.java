package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the ESC/POS Bluetooth printer library (not served here). A connection to a paired
 * printer over its RFCOMM serial port socket.
 */
public final class BluetoothConnection extends DeviceConnection {
   // Serial Port Profile, the service Bluetooth receipt printers offer.
   private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
   private final BluetoothDevice device;

   public BluetoothConnection(BluetoothDevice device) {
      this.device = device;
   }

   public final BluetoothDevice getDevice() {
      return this.device;
   }

   // Opens and connects the socket; an IOException means the printer is not reachable.
   @Override
   public final BluetoothConnection connect() throws IOException {
      if (this.isConnected()) {
         return this;
      }
      BluetoothSocket socket = this.device.createRfcommSocketToServiceRecord(SERIAL_UUID);
      socket.connect();
      this.outputStream = socket.getOutputStream();
      return this;
   }
}
