package com.dantsu.escposprinter.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the ESC/POS Bluetooth printer library (not served here). A printer connection:
 * write() buffers ESC/POS bytes, send() flushes them to the printer's output stream.
 */
public abstract class DeviceConnection {
   protected OutputStream outputStream;
   protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

   public abstract DeviceConnection connect() throws IOException;

   public boolean isConnected() {
      return this.outputStream != null;
   }

   public void write(byte[] bytes) {
      this.buffer.write(bytes, 0, bytes.length);
   }

   public void send() throws IOException {
      if (!this.isConnected()) {
         throw new IOException("Printer tidak terhubung");
      }
      this.buffer.writeTo(this.outputStream);
      this.outputStream.flush();
      this.buffer.reset();
   }
}
