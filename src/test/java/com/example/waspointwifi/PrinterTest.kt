package com.example.waspointwifi

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    private lateinit var server: FakeServer
    private val phone = device("11:11:11:11:11:11", "Ponsel", 0x0200)
    private val printer = device("22:22:22:22:22:22", "RPP02", 0x0680)

    @Before
    fun start() {
        server = FakeServer()
        storeSession()
        prepareDevice()
        PrinterManager.printerConnection = null
        adapter().setBondedDevices(linkedSetOf(phone, printer))
    }

    @After
    fun stop() = server.shutdown()

    private fun adapter() = shadowOf(app().getSystemService(BluetoothManager::class.java).adapter)

    private fun device(address: String, name: String, type: Int): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        shadowOf(device).setBluetoothClass(
            ReflectionHelpers.callConstructor(BluetoothClass::class.java, ClassParameter.from(Int::class.javaPrimitiveType, type))
        )
        return device
    }

    /** What reached the printer's RFCOMM socket (the shadow gives every device the same socket). */
    private fun printed(): String {
        val sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
        return String(ByteArray(sink.available()).also { sink.read(it) })
    }

    private fun prefs() = app().getSharedPreferences("printer_prefs", 0)

    @Test
    fun autoConnectPicksPairedPrinterAndPrintsTestPage() {
        val menu = Robolectric.buildActivity(PrinterMenuActivity::class.java).setup().get()
        var result: Boolean? = null
        PrinterManager.autoConnect(menu) { result = it }
        awaitUntil { result != null }
        assertEquals(true, result)
        assertEquals(printer, (PrinterManager.printerConnection as BluetoothConnection).device)

        menu.findViewById<TextView>(R.id.btnCetakUji).performClick()
        val page = printed()
        assertTrue(page, page.startsWith("\u001B@WASPOINT WIFI\nTes cetak printer"))
    }

    @Test
    fun savedPrinterConnectsOnOpenAndPrintsReceipt() {
        prefs().edit().putString("printer_name", "RPP02").putString("printer_address", printer.address).commit()
        val intent = Intent(app(), PrintTransaksiActivity::class.java).putExtra("id_transaksi", "TRX-42")
        val screen = Robolectric.buildActivity(PrintTransaksiActivity::class.java, intent).setup().get()
        awaitUntil { PrinterManager.isReady() }
        assertEquals(printer, (PrinterManager.printerConnection as BluetoothConnection).device)
        assertEquals("ID Transaksi: TRX-42", screen.findViewById<TextView>(R.id.tvIdTransaksi).text.toString())

        screen.findViewById<TextView>(R.id.btnCetakTransaksi).performClick()
        assertTrue(printed().contains("Struk Uji\nID: TRX-42\n"))
    }

    @Test
    fun notReadyPrintsNothing() {
        val intent = Intent(app(), PrintTransaksiActivity::class.java).putExtra("id_transaksi", "TRX-1")
        val screen = Robolectric.buildActivity(PrintTransaksiActivity::class.java, intent).setup().get()
        screen.findViewById<TextView>(R.id.btnCetakTransaksi).performClick()
        assertEquals("Printer belum siap", ShadowToast.getTextOfLatestToast())

        // Nothing paired, then Bluetooth off: auto-connect reports false and stays not ready.
        val results = mutableListOf<Boolean>()
        adapter().setBondedDevices(emptySet())
        PrinterManager.autoConnect(screen) { results.add(it) }
        awaitUntil { results.size == 1 }
        adapter().setEnabled(false)
        PrinterManager.autoConnect(screen) { results.add(it) }
        awaitUntil { results.size == 2 }
        assertEquals(listOf(false, false), results)
        assertTrue(!PrinterManager.isReady() && printed().isEmpty())
    }

    @Test
    fun menuPicksConnectsAndSavesPrinter() {
        val intent = Intent(app(), PrinterMenuActivity::class.java).putExtra("isFromSession", true)
        val menu = Robolectric.buildActivity(PrinterMenuActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 1, 1)
        awaitUntil { prefs().getString("printer_address", null) != null }
        assertEquals(printer.address, prefs().getString("printer_address", null))
        assertEquals("RPP02", prefs().getString("printer_name", null))
        assertEquals("RPP02", menu.tvPrinterName.text.toString())
        assertTrue(menu.findViewById<TextView>(R.id.statusPrinter).text.endsWith("RPP02"))
        assertTrue(PrinterManager.hasSavedPrinter(menu))

        // A printer that no longer answers (its socket closed): not saved again, the user is told.
        prefs().edit().clear().commit()
        PrinterManager.printerConnection!!.disconnect()
        menu.findViewById<TextView>(R.id.btnPilihPrinter).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        awaitUntil { latestDialogText() == "Terjadi Kesalahan: Gagal menyambung printer" }
        assertTrue(!PrinterManager.hasSavedPrinter(menu))
    }
}
