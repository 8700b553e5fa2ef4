/*
 * Robolectric tests for the stock list, the voucher history table and the voucher upload screen,
 * each run against a FakeServer that answers by request action. Before each test, a session for
 * user "1" named admin in region INDUK is stored, and the device's permissions, Bluetooth and GPS
 * are prepared. Each test sets its replies before it builds the activity, then uses awaitUntil to
 * run the main looper until the screen shows the reply. The history test checks that those session
 * values reach the request.
 */
package com.example.waspointwifi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StockTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own FakeServer with
     * empty replies.
     */
    private val server = FakeServer()

    @Before
    fun start() {
        storeSession()
        prepareDevice()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * findViewById searches the whole subtree, so this also works on the decor view (see the
     * totals check); the texts come back in the order of the ids.
     */
    private fun texts(row: View, vararg ids: Int) = ids.map { row.findViewById<TextView>(it).text.toString() }

    /**
     * Reads every child of the row, left to right; it throws if the view is not a TableRow or a
     * cell is not a TextView.
     */
    private fun cells(row: View) = (row as TableRow).let { r -> (0 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun stockRowsShown() {
        // One region has stock 0, so the test also checks that a zero-stock row is listed and
        // shows "0".
        server.replies["get_stock"] = """{"status":true,"stocks":[{"wilayah":"INDUK","stok":12},{"wilayah":"TIMUR","stok":0}]}"""
        val list = Robolectric.buildActivity(CheckStockActivity::class.java).setup().get().recyclerView
        // awaitUntil fails after 5000 ms if the two rows never appear.
        awaitUntil { list.childCount == 2 }
        assertEquals(listOf("INDUK", "12"), texts(list.getChildAt(0), R.id.tvWilayah, R.id.tvStok))
        assertEquals(listOf("TIMUR", "0"), texts(list.getChildAt(1), R.id.tvWilayah, R.id.tvStok))
    }

    @Test
    fun historyRowsWithTotals() {
        // The second voucher has no diaktifkan_di field, to check the placeholder cell.
        server.replies["get_history"] = """{"status":true,"vouchers":[
            {"kode_voucher":"A1","periode":"1 Hari","harga":"Rp 15.000","status":"terpakai","diaktifkan_di":"2024-05-01"},
            {"kode_voucher":"B2","periode":"7 Hari","harga":"Rp 5.000","status":"terpakai"}]}"""
        val activity = Robolectric.buildActivity(RiwayatActivity::class.java).setup().get()
        val table = activity.findViewById<TableLayout>(R.id.tableHistory)
        // Three children: one header row plus one row per voucher.
        awaitUntil { table.childCount == 3 }
        assertEquals(listOf("No", "Kode", "Periode", "Harga", "Status", "Diaktifkan"), cells(table.getChildAt(0)))
        // Row numbers start at 1.
        assertEquals(listOf("1", "A1", "1 Hari", "Rp 15.000", "terpakai", "2024-05-01"), cells(table.getChildAt(1)))
        // The missing activation date is shown as "-".
        assertEquals(listOf("2", "B2", "7 Hari", "Rp 5.000", "terpakai", "-"), cells(table.getChildAt(2)))
        // The profit total is summed from the price strings: Rp 15.000 + Rp 5.000 gives Rp 20.000.
        assertEquals(listOf("Total Voucher: 2", "Total Laba: Rp 20.000"), texts(activity.window.decorView, R.id.totalVoucher, R.id.totalLaba))
        val sent = server.last("get_history")!!
        assertEquals("1|admin|INDUK", listOf("user_id", "username", "wilayah").joinToString("|") { sent[it].asString })
    }

    @Test
    fun historyWithoutDataOrServer() {
        server.replies["get_history"] = """{"status":false,"message":"Tidak ada data"}"""
        Robolectric.buildActivity(RiwayatActivity::class.java).setup()
        // The expected text is a fixed info message, not the server's "Tidak ada data".
        awaitUntil { latestDialogText() == "Info: Tidak ada data riwayat" }

        // From here on, get_history drops the connection at start, so the call fails and the error
        // dialog is expected.
        server.failing.add("get_history")
        Robolectric.buildActivity(RiwayatActivity::class.java).setup()
        awaitUntil { latestDialogText() == "Kesalahan: Terjadi kesalahan saat memuat riwayat voucher" }
    }

    private fun openUpload(): UploadVoucherActivity {
        // Each region carries a username: admin for INDUK and budi for TIMUR.
        server.replies["get_regions"] = """{"status":true,"regions":[
            {"id":"1","nama_wilayah":"INDUK","deskripsi":"Pusat","username":"admin"},
            {"id":"2","nama_wilayah":"TIMUR","deskripsi":"Cabang","username":"budi"}]}"""
        val activity = Robolectric.buildActivity(UploadVoucherActivity::class.java).setup().get()
        // The safe call is needed because the spinner may have no adapter until the regions reply
        // has been handled.
        awaitUntil { activity.spinnerWilayah.adapter?.count == 2 }
        return activity
    }

    @Test
    fun usernameSelectsRegionAndPickedSheetUploads() {
        val activity = openUpload()
        assertEquals(listOf("admin", "budi"), activity.usernameList)
        assertEquals("INDUK", activity.spinnerWilayah.selectedItem)
        // Choosing budi (index 1) should move the region spinner to budi's region, TIMUR.
        activity.spinnerUsername.setSelection(1)
        awaitUntil { activity.spinnerWilayah.selectedItem == "TIMUR" }
        // A small real file in the app's files dir, so that the Uri given back by the picker
        // points at readable bytes.
        val sheet = File(app().filesDir, "vouchers.xlsx").apply { writeBytes(byteArrayOf(80, 75, 3, 4, 1, 2)) }

        activity.findViewById<Button>(R.id.btnPilihFile).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // The picker must ask for the .xlsx spreadsheet MIME type.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", picker.type)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(sheet)))
        // Only the file's name is shown, not its path.
        assertEquals("vouchers.xlsx", activity.findViewById<TextView>(R.id.tvFileName).text.toString())

        server.replies["upload"] = """{"status":true,"message":"2 voucher ditambahkan"}"""
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        awaitUntil { latestDialogText() == "Berhasil: 2 voucher ditambahkan" }
        // single() also checks that exactly one upload body was recorded.
        val body = server.uploads.single()
        // The form must carry the chosen budi and TIMUR, not the session's admin and INDUK, plus
        // the file part under its own name.
        for (part in listOf("name=\"username\"", "budi", "name=\"wilayah\"", "TIMUR", "name=\"file_excel\"; filename=\"vouchers.xlsx\"")) {
            assertTrue(part, body.contains(part))
        }
    }

    @Test
    fun uploadWithoutFileOrRefused() {
        val activity = openUpload()
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        // Checked at once, with no wait: the missing file is caught before any request is made.
        assertEquals("Perhatian: File belum dipilih", latestDialogText())
        assertTrue(server.uploads.isEmpty())

        // Sets the file directly, skipping the picker.
        activity.selectedFile = File(app().filesDir, "kosong.xlsx").apply { writeBytes(byteArrayOf(1)) }
        server.replies["upload"] = """{"status":false,"message":"Format file salah"}"""
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        // A refusal shows "Gagal" with the server's message.
        awaitUntil { latestDialogText() == "Gagal: Format file salah" }
    }
}
