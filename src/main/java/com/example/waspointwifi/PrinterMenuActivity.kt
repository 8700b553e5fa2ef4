/*
 * Lets the user pick a paired printer and print a sample page. pickPrinter runs on a button tap,
 * or at once when the isFromSession extra is true, and on success stores and reports the connected
 * device through PrinterManager.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.callbacks.SessionActivity
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection

class PrinterMenuActivity : SessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_menu)
        findViewById<TextView>(R.id.tvTitle).text = "Printer"

        findViewById<Button>(R.id.btnPilihPrinter).setOnClickListener { pickPrinter() }
        findViewById<Button>(R.id.btnCetakUji).setOnClickListener { PrinterManager.printSample(this) }

        // Dibuka dari status printer (belum ada printer tersimpan) → langsung pilih printer
        if (intent.getBooleanExtra("isFromSession", false)) pickPrinter()
    }

    // Pilih printer yang sudah dipasangkan, sambungkan, lalu simpan.
    fun pickPrinter() {
        PrinterManager.showDeviceDialog(this) { ok ->
            if (ok) {
                // The device is taken from PrinterManager.printerConnection, so this runs only in
                // the ok branch, after the dialog has reported a connection.
                val device = (PrinterManager.printerConnection as BluetoothConnection).device
                PrinterManager.saveConnectedPrinter(this, device)
                PrinterManager.setStatusConnected(device.name)
            } else {
                showMessage(this, message = "Gagal menyambung printer")
            }
        }
    }
}
