/*
 * Shows the transaction id passed in the id_transaksi extra and, on each tap of the print button,
 * sends a test receipt with that id and the current time through PrinterManager.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.callbacks.SessionActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PrintTransaksiActivity : SessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_transaksi)
        findViewById<TextView>(R.id.tvTitle).text = "Cetak Transaksi"

        // Without the extra, both the screen and the receipt show "-" as the id.
        val idTransaksi = intent.getStringExtra("id_transaksi") ?: "-"
        findViewById<TextView>(R.id.tvIdTransaksi).text = "ID Transaksi: $idTransaksi"

        // Struk uji: id transaksi dan waktu cetak; printer belum siap → "Printer belum siap"
        findViewById<Button>(R.id.btnCetakTransaksi).setOnClickListener {
            // The time is read at each tap, so every receipt carries its own print time, as
            // day/month/year with a 24-hour clock.
            val waktu = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("id", "ID")).format(Date())
            PrinterManager.printText(this, "WASPOINT WIFI\nStruk Uji\nID: $idTransaksi\n$waktu\n")
        }
    }
}
