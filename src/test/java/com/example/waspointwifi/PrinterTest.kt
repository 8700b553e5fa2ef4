/*
 * Tests Bluetooth printing under Robolectric with one printer paired by pairPrinter.
 * PrinterManager holds the connection outside any activity, so each test clears it first. The
 * tests cover auto-connect with a test page, and reconnecting a saved printer on open to print a
 * receipt. They also check that nothing prints when not ready or with Bluetooth off, choosing and
 * saving a printer from the menu, and the location-only permission path on Android 11. Printed
 * output is read back with printedOn.
 */
package com.example.waspointwifi

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.pedant.SweetAlert.SweetAlertDialog
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    private val server = FakeServer()
    /**
     * JUnit builds one instance per test, so each test gets a newly paired printer.
     */
    private val printer = pairPrinter()

    @Before
    fun start() {
        storeSession()
        prepareDevice()
        // The connection lives on PrinterManager itself rather than on an activity, so one left
        // from an earlier test would otherwise still count as ready.
        PrinterManager.printerConnection = null
    }

    @After
    fun stop() = server.shutdown()

    private fun prefs() = app().getSharedPreferences("printer_prefs", 0)

    @Test
    fun autoConnectPicksPairedPrinterAndPrintsTestPage() {
        val menu = Robolectric.buildActivity(PrinterMenuActivity::class.java).setup().get()
        var result: Boolean? = null
        // The callback runs when connecting ends; result stays null until then and is expected to
        // be true for the paired printer.
        PrinterManager.autoConnect(menu) { result = it }
        awaitUntil { result != null }
        assertEquals(true, result)

        menu.findViewById<TextView>(R.id.btnCetakUji).performClick()
        val page = printedOn(printer)
        // The page text is passed as the failure message, so a mismatch shows what was actually
        // printed.
        assertTrue(page, page.startsWith("\u001B@WASPOINT WIFI\nTes cetak printer"))
    }

    @Test
    fun savedPrinterConnectsOnOpenAndPrintsReceipt() {
        // A saved name and address make the print screen connect on its own when it opens.
        prefs().edit().putString("printer_name", "RPP02").putString("printer_address", printer.address).commit()
        val intent = Intent(app(), PrintTransaksiActivity::class.java).putExtra("id_transaksi", "TRX-42")
        val screen = Robolectric.buildActivity(PrintTransaksiActivity::class.java, intent).setup().get()
        awaitUntil { PrinterManager.isReady() }
        // The connection must target the very device paired above, found through the saved
        // address.
        assertEquals(printer, (PrinterManager.printerConnection as BluetoothConnection).device)
        assertEquals("ID Transaksi: TRX-42", screen.findViewById<TextView>(R.id.tvIdTransaksi).text.toString())

        screen.findViewById<TextView>(R.id.btnCetakTransaksi).performClick()
        assertTrue(printedOn(printer).contains("Struk Uji\nID: TRX-42\n"))
    }

    @Test
    fun notReadyPrintsNothing() {
        val intent = Intent(app(), PrintTransaksiActivity::class.java).putExtra("id_transaksi", "TRX-1")
        val screen = Robolectric.buildActivity(PrintTransaksiActivity::class.java, intent).setup().get()
        screen.findViewById<TextView>(R.id.btnCetakTransaksi).performClick()
        // With no saved printer and no connection, printing only shows this toast.
        assertEquals("Printer belum siap", ShadowToast.getTextOfLatestToast())

        // Bluetooth off: auto-connect reports false and stays not ready.
        var result: Boolean? = null
        shadowOf(app().getSystemService(BluetoothManager::class.java).adapter).setEnabled(false)
        PrinterManager.autoConnect(screen) { result = it }
        awaitUntil { result != null }
        // With Bluetooth off, connecting fails, nothing becomes ready and no bytes reach the
        // printer.
        assertTrue(result == false && !PrinterManager.isReady() && printedOn(printer).isEmpty())
    }

    @Test
    fun menuPicksConnectsAndSavesPrinter() {
        // With isFromSession set, the menu is expected to show its printer list at once; the next
        // line picks the first entry.
        val intent = Intent(app(), PrinterMenuActivity::class.java).putExtra("isFromSession", true)
        val menu = Robolectric.buildActivity(PrinterMenuActivity::class.java, intent).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // The printer is saved only after connecting completes off the main thread, so the test
        // waits for the address to appear.
        awaitUntil { prefs().getString("printer_address", null) != null }
        assertEquals(printer.address, prefs().getString("printer_address", null))
        assertEquals("RPP02", prefs().getString("printer_name", null))
        assertTrue(menu.findViewById<TextView>(R.id.statusPrinter).text.endsWith("RPP02"))
        // Afterwards both the saved printer and the live connection count.
        assertTrue(PrinterManager.hasSavedPrinter(menu) && PrinterManager.isReady())
    }

    @Test
    fun locationGrantOnAndroid11ReconnectsSavedPrinter() {
        prefs().edit().putString("printer_address", printer.address).commit()
        // Denies both Bluetooth permissions and location, so the menu has to ask for them.
        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
        val menu = Robolectric.buildActivity(PrinterMenuActivity::class.java).setup().get()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is faked to Android 11 only after the screen opened, so just the confirm and
        // result handling run as on R. There BLUETOOTH_CONNECT and BLUETOOTH_SCAN don't exist, so
        // only fine location is requested.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<Button>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
            val request = shadowOf(menu).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            // Robolectric doesn't answer permission requests itself, so the grant is delivered by
            // hand with the request's own code.
            menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            awaitUntil { latestDialogText() == "Printer Tersambung: Printer berhasil tersambung" }
        } finally {
            // SDK_INT is a static field, restored here so later tests see the real level even when
            // an assertion failed.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
