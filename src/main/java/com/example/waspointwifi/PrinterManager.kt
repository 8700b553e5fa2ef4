/*
 * Keeps one shared Bluetooth printer connection for the app and sends plain text to it as ESC/POS.
 * Connections are opened on a plain background thread by connectToDevice, which is reached
 * directly, through the saved address in connectSavedPrinter, or through the picker in
 * showDeviceDialog. autoConnect instead takes the library's first paired printer. Results come
 * back through onDone on the UI thread via runUi. printerConnection, connectedPrinterName and
 * statusTextView are global state read by isReady, the print methods and the status setters.
 */
package com.example.waspointwifi

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dantsu.escposprinter.connection.DeviceConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrinters
import java.io.IOException

object PrinterManager {

    // instance printer yang sudah connect
    var printerConnection: DeviceConnection? = null

    // status UI bisa diupdate dari UI thread via setStatusXXX
    var connectedPrinterName: String? = null

    // optional: kamu bisa pasang TextView biar class-nya bisa update status
    var statusTextView: TextView? = null

    /**
     * Cari koneksi printer default di thread terpisah,
     * lalu panggil onDone di UI thread.
     */
    @SuppressLint("MissingPermission")
    fun autoConnect(activity: AppCompatActivity, onDone: ((Boolean) -> Unit)? = null) {
        // The Bluetooth lookup runs off the UI thread, and every exit path, including the catch
        // below, still reports through onDone on the UI thread.
        Thread {
            try {
                val adapter = getBluetoothAdapter(activity)
                // A missing or disabled adapter, or a missing grant on Android 12+, ends early
                // with false before anything is assigned, so an older printerConnection is left as
                // it was.
                if (adapter == null || !adapter.isEnabled || !hasBluetoothPermission(activity)) {
                    runUi(activity) { onDone?.invoke(false) }
                    return@Thread
                }

                // null kalau izin Bluetooth ditolak
                val santokiDevice: BluetoothConnection? = try {
                    // This takes the library's first paired printer; connect() is not called here,
                    // so isReady decides later whether the connection is usable.
                    BluetoothPrinters.firstPaired()
                } catch (e: SecurityException) {
                    null
                }

                // The shared field is assigned on the UI thread, so a null result clears any
                // previous connection.
                runUi(activity) {
                    printerConnection = santokiDevice

                    if (santokiDevice != null) {
                        // simpan ke state global
                        connectedPrinterName = null
                    }
                    onDone?.invoke(santokiDevice != null)
                }

            } catch (e: Exception) {
                Log.e("PrinterManager", "autoConnect error", e)
                runUi(activity) {
                    onDone?.invoke(false)
                }
            }
        }.start()
    }

    /**
     * Coba konek printer terakhir dari SharedPreferences.
     */
    @SuppressLint("MissingPermission")
    fun connectSavedPrinter(
        activity: AppCompatActivity,
        onDone: ((Boolean) -> Unit)? = null
    ) {
        // Without the grant, without a saved address, or when the saved address is no longer among
        // the bonded devices, the method returns and onDone is never invoked.
        if (!hasBluetoothPermission(activity)) return

        val prefs = activity.getSharedPreferences("printer_prefs", Activity.MODE_PRIVATE)
        // This address is written by saveConnectedPrinter under the same file and key.
        val savedAddress = prefs.getString("printer_address", null)

        if (savedAddress == null) return

        // A SecurityException while reading bonded devices is treated like no match.
        val target = try {
            val adapter = getBluetoothAdapter(activity)
            val paired = adapter?.bondedDevices
            // Matching uses the exact address string, so a printer whose name changed is still
            // found.
            paired?.firstOrNull { it.address == savedAddress }
        } catch (e: SecurityException) {
            // ignore
            null
        }

        if (target != null) {
            connectToDevice(activity, target, onDone)
        }
    }

    /**
     * Konek ke device tertentu.
     */
    @SuppressLint("MissingPermission")
    fun connectToDevice(
        activity: AppCompatActivity,
        device: BluetoothDevice,
        onDone: ((Boolean) -> Unit)? = null
    ) {
        Thread {
            try {
                // The connection is opened here, off the UI thread, and the field is set only when
                // connect() returns without throwing.
                printerConnection = BluetoothConnection(device).connect()
                runUi(activity) {
                    // device.name can be null, in which case setStatusConnected falls back to its
                    // generic label.
                    connectedPrinterName = device.name
                    onDone?.invoke(true)
                }
            } catch (e: Exception) {
                // On failure printerConnection keeps its previous value.
                Log.e("PrinterManager", "connectToDevice error", e)
                runUi(activity) {
                    onDone?.invoke(false)
                }
            }
        }.start()
    }

    /* ----------------------------
     * Util & status
     * ---------------------------- */

    // Lempar error kalau printer belum siap.
    fun requireReadyOrThrow(): BluetoothConnection {
        // Both checks are needed: the connection must be live, and it must be the concrete
        // BluetoothConnection type that the cast below relies on.
        if (!isReady() || printerConnection !is BluetoothConnection) {
            throw IllegalStateException("Printer belum siap")
        }
        return printerConnection as BluetoothConnection
    }

    fun isReady(): Boolean {
        // No connection means not ready, and any exception from isConnected() is also read as not
        // ready instead of being thrown.
        val s = printerConnection ?: return false
        val ok = try {
            s.isConnected()
        } catch (_: Exception) { false }
        return ok
    }

    // Ada printer tersimpan kalau printer_prefs punya printer_address.
    fun hasSavedPrinter(activity: AppCompatActivity): Boolean {
        val prefs = activity.getSharedPreferences("printer_prefs", Activity.MODE_PRIVATE)
        // Only the stored key is checked; the printer may no longer be paired, which
        // connectSavedPrinter would discover.
        return prefs.getString("printer_address", null) != null
    }

    // Cetak halaman uji singkat ke printer yang siap.
    fun printSample(activity: AppCompatActivity) {
        printText(activity, "WASPOINT WIFI\nTes cetak printer\nPrinter siap digunakan\n")
    }

    // Kirim teks sebagai ESC/POS (ESC @ lalu teks dan baris kosong); belum siap -> Toast.
    fun printText(activity: AppCompatActivity, text: String) {
        try {
            // The three extra newlines feed blank paper after the text, so "abc" goes out as abc
            // followed by three line breaks, after the reset bytes.
            sendText(text + "\n\n\n")
        } catch (e: IllegalStateException) {
            // The not-ready exception from requireReadyOrThrow turns into a short Toast instead of
            // reaching the caller.
            Toast.makeText(activity, "Printer belum siap", Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Toast.makeText(activity, "Gagal mencetak", Toast.LENGTH_SHORT).show()
        }
    }

    // ESC @ (reset printer) lalu teks ke printer yang siap; belum siap -> IllegalStateException.
    fun sendText(text: String) {
        val printer = requireReadyOrThrow()
        // Kotlin's toByteArray() encodes the text as UTF-8; write() and send() are called in that
        // order on the same connection.
        printer.write(byteArrayOf(0x1B, 0x40) + text.toByteArray())
        printer.send()
    }

    /**
     * Stores the name and address of a device in printer_prefs so that connectSavedPrinter and
     * hasSavedPrinter can find it later. Nothing is written without the Bluetooth grant, and the
     * name falls back to Unknown Printer if reading it throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    fun saveConnectedPrinter(activity: AppCompatActivity, device: BluetoothDevice) {
        if (!hasBluetoothPermission(activity)) return
        val prefs = activity.getSharedPreferences("printer_prefs", Activity.MODE_PRIVATE)
        prefs.edit()
            .putString("printer_name", try { device.name } catch (_: SecurityException) { "Unknown Printer" })
            .putString("printer_address", device.address)
            .apply()
    }

    /**
     * A null argument reuses the last stored name, and the result is written back so later calls
     * keep it. The label only changes if statusTextView was assigned; for example, "P1" shows the
     * printer emoji followed by P1, while null with no stored name shows Terhubung.
     */
    fun setStatusConnected(name: String? = null) {
        val finalName = name ?: connectedPrinterName
        connectedPrinterName = finalName

        statusTextView?.let { tv ->
            tv.text = if (finalName.isNullOrEmpty()) {
                "\uD83D\uDDA8\uFE0F Terhubung"
            } else {
                "\uD83D\uDDA8\uFE0F $connectedPrinterName"
            }
            tv.setTextColor(Color.parseColor("#f8f9fa"))
        }
    }

    fun setStatusOffline() {
        // Dropping the reference makes isReady return false until a new connection is made.
        printerConnection = null
        statusTextView?.let { tv ->
            tv.text = "Offline \uD83D\uDD34"
            tv.setTextColor(Color.RED)
        }
    }

    @SuppressLint("MissingPermission")
    fun showDeviceDialog(
        activity: AppCompatActivity,
        onDone: ((Boolean) -> Unit)? = null
    ) {
        // Every early return skips onDone; onDone fires only after a list item is picked and the
        // connection attempt finishes.
        if (!hasBluetoothPermission(activity)) return

        val adapter = getBluetoothAdapter(activity)
        if (adapter == null || !adapter.isEnabled) {
            // A missing or disabled adapter also marks the status as offline.
            setStatusOffline()
            return
        }

        val paired = try {
            adapter.bondedDevices.toList()
        } catch (e: SecurityException) {
            emptyList()
        }

        if (paired.isEmpty()) {
            return
        }

        // The labels are built from the same list in the same order, so the clicked index maps
        // straight back into paired.
        val names = paired.map { "${it.name} (${it.address})" }.toTypedArray()

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Pilih Printer Bluetooth")
        builder.setItems(names) { _, idx ->
            val selected = paired[idx]
            connectToDevice(activity, selected, onDone)
        }
        // Cancel only dismisses the dialog and triggers no callback.
        builder.setNegativeButton("Batal", null)
        builder.show()
    }


    private fun getBluetoothAdapter(activity: AppCompatActivity): BluetoothAdapter? {
        // getSystemService can return null, which callers treat as no Bluetooth.
        val bm = activity.getSystemService(BluetoothManager::class.java)
        return bm?.adapter
    }

    // BLUETOOTH_CONNECT exists from Android 12; below it Bluetooth needs no runtime grant.
    private fun hasBluetoothPermission(activity: AppCompatActivity): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
            activity,
            android.Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun runUi(activity: AppCompatActivity, action: () -> Unit) {
        // Callbacks from the worker threads touch views and shared fields, so they are posted to
        // the main thread.
        activity.runOnUiThread {
            action.invoke()
        }
    }
}
