/*
 * Robolectric tests of the voucher print screen: loading, filtering by duration, searching, an
 * admin's region choice, printing to a paired Bluetooth printer, and the PDF design path, plus the
 * price and duration helpers. Before each test, the device is prepared and FakeServer gets a
 * three-voucher list for both list actions, a one-voucher search result, two regions and a
 * successful print reply. open() stores a session and builds the activity. The tests then poll
 * with awaitUntil until the screen reflects the replies.
 */
package com.example.waspointwifi

import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.pedant.SweetAlert.SweetAlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VoucherTest {
    private val server = FakeServer()
    private val OK = """{"status":true}"""
    private val b2 = """{"id":2,"kode_voucher":"B2","harga":"10000","periode":"1 HARI"}"""
    /**
     * The three periods are spelled "3 jam", "1 HARI" and "3Jam", so the duration filter must
     * treat the first and last as one duration.
     */
    private val list = """{"status":true,"vouchers":[{"id":1,"kode_voucher":"A1","harga":"5000","periode":"3 jam"},$b2,
        {"id":3,"kode_voucher":"C3","harga":"5000","periode":"3Jam"}]}"""

    @Before
    fun start() {
        prepareDevice()
        server.replies["get_vouchers"] = list
        // Both list actions get the same list, so ordinary users and admins see the same three
        // vouchers.
        server.replies["get_vouchers_for_admin"] = list
        server.replies["search_vouchers"] = """{"status":true,"vouchers":[$b2]}"""
        server.replies["get_wilayah"] = """{"status":true,"regions":[{"nama_wilayah":"INDUK"},{"nama_wilayah":"TIMUR"}]}"""
        server.replies["print_voucher"] = OK
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Defaults to a non-admin user, kasir, in TIMUR; the user id is "1".
     */
    private fun open(user: String = "kasir", region: String = "TIMUR"): PrintVoucherActivity {
        storeSession("1", region, user)
        return Robolectric.buildActivity(PrintVoucherActivity::class.java).setup().get()
    }

    private fun codes(a: PrintVoucherActivity) = a.adapter.items.map { it.code }

    /**
     * The !! fails when the card at that position has not been laid out yet.
     */
    private fun card(a: PrintVoucherActivity, pos: Int) = a.recyclerView.findViewHolderForAdapterPosition(pos)!!.itemView

    /**
     * Covers every SweetAlert dialog shown so far, so a message still matches after newer dialogs
     * appear.
     */
    private fun shown() = ShadowDialog.getShownDialogs().filterIsInstance<SweetAlertDialog>().map { "${it.titleText}: ${it.contentText}" }

    /**
     * A reload means a second get_vouchers request (the first came when the screen opened), with
     * the progress dialog gone and the success dialog shown.
     */
    private fun reloaded(a: PrintVoucherActivity) = awaitUntil {
        server.requests.count { it["action"].asString == "get_vouchers" } == 2 && a.progressDialog == null &&
            "Berhasil: Voucher berhasil dicetak" in shown()
    }

    @Test
    fun loadsAndFiltersByDuration() {
        val a = open()
        awaitUntil { a.progressDialog == null && a.recyclerView.childCount == 3 }
        val texts = listOf(R.id.tvKode, R.id.tvHarga, R.id.tvDurasi).map { card(a, 0).findViewById<TextView>(it).text }
        // The price "5000" becomes "Rp.5.000" and "3 jam" becomes "3 Jam".
        assertEquals("A1 Rp.5.000 3 Jam", texts.joinToString(" "))
        val s = a.durationSpinner
        // "3 jam" and "3Jam" both become "3 Jam" and "1 HARI" becomes "1 Hari", giving two entries
        // after "Semua Durasi".
        assertEquals(listOf("Semua Durasi", "3 Jam", "1 Hari"), (0 until s.adapter.count).map { s.adapter.getItem(it) })

        // Index 1 is "3 Jam", which keeps A1 and C3.
        s.setSelection(1)
        awaitUntil { codes(a) == listOf("A1", "C3") }
        s.setSelection(0)
        awaitUntil { codes(a) == listOf("A1", "B2", "C3") }
    }

    @Test
    fun searchSendsCodeAndBlankReloads() {
        val a = open()
        awaitUntil { a.adapter.itemCount == 3 }
        val bar = a.findViewById<EditText>(R.id.searchBar)
        // Typing sends search_vouchers with the text as kode_voucher.
        bar.setText("B2")
        awaitUntil { codes(a) == listOf("B2") }
        assertEquals("B2", server.last("search_vouchers")!!["kode_voucher"].asString)

        // Clearing the text goes back to get_vouchers, with no kode_voucher field.
        bar.setText("")
        awaitUntil { codes(a).size == 3 }
        assertTrue(!server.last("get_vouchers")!!.has("kode_voucher"))

        // A dropped search connection must show a "Gagal" dialog.
        server.failing += "search_vouchers"
        bar.setText("X")
        awaitUntil { shown().any { it.startsWith("Gagal: ") } }
    }

    @Test
    fun adminPicksRegionAndSeesItAgainAfterAPrint() {
        // The printer is paired before the screen opens.
        pairPrinter()
        val a = open("admin", "INDUK")
        // The admin user gets the region spinner, filled from get_wilayah, and no duration
        // spinner.
        awaitUntil { a.regionSpinner.adapter?.count == 2 }
        assertEquals(View.GONE, a.durationSpinner.visibility)
        a.regionSpinner.setSelection(1)
        awaitUntil { server.last("get_vouchers_for_admin")?.get("wilayah")?.asString == "TIMUR" && a.recyclerView.childCount == 3 &&
            PrinterManager.isReady() }
        // After the print, the reload must still ask for TIMUR rather than the session's INDUK.
        card(a, 0).performClick()
        awaitUntil { "Berhasil: Voucher berhasil dicetak" in shown() && a.progressDialog == null }
        assertEquals("TIMUR", server.last("get_vouchers_for_admin")!!["wilayah"].asString)
    }

    @Test
    fun tapWithoutPrinterClosesTheSearch() {
        // No printer connection and none paired, so tapping must show a toast and send no print
        // request.
        PrinterManager.printerConnection = null
        val a = open()
        awaitUntil { a.recyclerView.childCount == 3 && a.progressDialog == null }
        card(a, 0).performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Printer tidak ditemukan" }
        assertTrue(a.progressDialog == null && server.last("print_voucher") == null)
    }

    @Test
    fun tapPrintsOnPrinterThenReloads() {
        val printer = pairPrinter()
        val a = open()
        awaitUntil { a.recyclerView.childCount == 3 && PrinterManager.isReady() }

        // First the server refuses the print; the second tap gets OK.
        server.replies["print_voucher"] = """{"status":false,"message":"Voucher sudah dicetak"}"""
        card(a, 0).performClick()
        awaitUntil { "Gagal: Voucher sudah dicetak" in shown() }

        server.replies["print_voucher"] = OK
        card(a, 0).performClick()
        reloaded(a)
        assertEquals("1", server.last("print_voucher")!!["voucher_id"].asString)
        // The printer gets the ESC/POS initialize command (ESC @), then the code, the price
        // formatted as "Rp.5.000", the raw period "3 jam", and three line feeds.
        assertEquals("\u001B@KODE VOUCHER\nA1\nRp.5.000 - 3 jam\n\n\n", printedOn(printer))
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class, ShadowLoadedWebView::class])
    fun pdfDesignWritesCardThenReloads() {
        val a = open()
        awaitUntil { a.recyclerView.childCount == 3 }
        // A long press on B2's card opens a list dialog; the loop then picks item 0 of it and item
        // 2 of the dialog that follows.
        card(a, 1).performLongClick()
        for (i in listOf(0, 2)) (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, 0)
        reloaded(a)
        assertEquals("2", server.last("print_voucher")!!["voucher_id"].asString)
        assertTrue(ShadowLoadedWebView.lastHtml!!.contains("<div class=\"code\">B2</div>"))
        // The shadow PdfDocument writes only "%PDF", so this checks that the file was written
        // under B2's name.
        assertTrue(File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Voucher_B2.pdf").readText().startsWith("%PDF"))
    }

    @Test
    fun formatsPriceAndDuration() {
        val p = PrintVoucherActivity
        // null gives "Rp 0" with a space; digits are kept from "Rp15000"; text with no digits
        // gives "Rp.0".
        assertEquals(listOf("Rp 0", "Rp.15.000", "Rp.0"), listOf(null, "Rp15000", "gratis").map { p.formatRupiah(it) })
        // The unit is normalised and spaced: "2hari" gives "2 Hari", "12 jam hari" gives "12 Jam",
        // and "minggu" is left as it is.
        assertEquals(listOf("3 Jam", "2 Hari", "12 Jam", "1 minggu"),
            listOf("3 JAM", "2hari", "12 jam hari", "1 minggu").map { p.formatDuration(it) })
        // Days count 24 hours, so 2 hari is 48; a text with no number, or with the unit minggu,
        // gives 0.
        assertEquals(listOf(48f, 3f, 0f, 0f), listOf("2 hari", "3 JAM", "x jam", "seminggu").map { p.parseDurationHours(it) })
    }
}
