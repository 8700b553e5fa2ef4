package com.example.waspointwifi

import android.content.DialogInterface
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VoucherManagerTest {
    private lateinit var server: FakeServer

    @Before
    fun start() {
        server = FakeServer()
        storeSession(wilayah = "TIMUR")
        prepareDevice()
        server.replies["get_voucher_manager"] = """{"status":true,"vouchers":[
            {"id":"5","kode_voucher":"AB12","harga":"5000","periode":"1 Hari","status":"tersedia"}]}"""
    }

    @After
    fun stop() = server.shutdown()

    private fun openAndDelete(): TableLayout {
        val activity = Robolectric.buildActivity(VoucherManagerActivity::class.java).setup().get()
        val table = activity.findViewById<TableLayout>(R.id.tableVouchers)
        awaitUntil { table.childCount == 2 }
        server.replies["get_voucher_manager"] = """{"status":true,"vouchers":[]}"""
        val row = table.getChildAt(1) as TableRow
        assertEquals("AB12|5000|1 Hari|tersedia", (0..3).joinToString("|") { (row.getChildAt(it) as TextView).text })
        row.getChildAt(4).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return table
    }

    @Test
    fun listsTheRegionsVouchersAndDeletesOne() {
        server.replies["delete_voucher_manager"] = """{"status":true}"""
        val table = openAndDelete()
        assertEquals("TIMUR", server.last("get_voucher_manager")!!["wilayah"].asString)
        awaitUntil { latestDialogText() == "Berhasil: Voucher berhasil dihapus" }
        val sent = server.last("delete_voucher_manager")!!
        assertEquals("5|TIMUR", "${sent["voucher_id"].asString}|${sent["wilayah"].asString}")
        awaitUntil { table.childCount == 1 }
    }

    @Test
    fun aRefusedDeleteShowsTheServersMessage() {
        server.replies["delete_voucher_manager"] = """{"status":false,"message":"Voucher sudah terpakai"}"""
        openAndDelete()
        awaitUntil { latestDialogText() == "Gagal: Voucher sudah terpakai" }
    }
}
