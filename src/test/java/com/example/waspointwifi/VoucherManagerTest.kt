/*
 * A single Robolectric test of the voucher manager screen, run with a session in region TIMUR. It
 * checks the listed voucher row and that the list request carries the region. It then deletes that
 * voucher twice through the confirm dialog: first the server refuses, then it accepts. Last, it
 * checks the dialogs, the reload to an empty table and the ids sent.
 */
package com.example.waspointwifi

import android.content.DialogInterface
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VoucherManagerTest {
    private val server = FakeServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun listsTheRegionsVouchersAndDeletesOneUnlessRefused() {
        storeSession(wilayah = "TIMUR")
        prepareDevice()
        server.replies["get_voucher_manager"] = """{"status":true,"vouchers":[
            {"id":"5","kode_voucher":"AB12","harga":"5000","periode":"1 Hari","status":"tersedia"}]}"""
        val activity = Robolectric.buildActivity(VoucherManagerActivity::class.java).setup().get()
        val table = activity.findViewById<TableLayout>(R.id.tableVouchers)!!
        // One header row plus the single voucher row.
        awaitUntil { table.childCount == 2 }
        assertEquals("TIMUR", server.last("get_voucher_manager")!!["wilayah"].asString)
        val row = table.getChildAt(1) as TableRow
        assertEquals("AB12|5000|1 Hari|tersedia", (0..3).joinToString("|") { (row.getChildAt(it) as TextView).text })

        // The first pass gets a refusal and the second a success.
        for (reply in listOf("""{"status":false,"message":"Voucher sudah terpakai"}""", """{"status":true}""")) {
            server.replies["delete_voucher_manager"] = reply
            // The row's fifth cell opens a confirm dialog; its positive button sends the delete.
            row.getChildAt(4).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            if (reply.contains("false")) awaitUntil { latestDialogText() == "Gagal: Voucher sudah terpakai" }
            // From here on the list is empty, so a reload after the successful delete leaves only
            // the header row.
            server.replies["get_voucher_manager"] = """{"status":true,"vouchers":[]}"""
        }
        awaitUntil { latestDialogText() == "Berhasil: Voucher berhasil dihapus" && table.childCount == 1 }
        val sent = server.last("delete_voucher_manager")!!
        assertEquals("5|TIMUR", "${sent["voucher_id"].asString}|${sent["wilayah"].asString}")
    }
}
