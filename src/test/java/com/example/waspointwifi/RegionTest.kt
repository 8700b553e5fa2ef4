package com.example.waspointwifi

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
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
class RegionTest {
    private lateinit var server: FakeServer

    @Before
    fun start() {
        server = FakeServer()
        storeSession()
        prepareDevice()
        server.replies["get_regions"] = """{"status":true,"regions":[
            {"id":"1","nama_wilayah":"INDUK","deskripsi":"Pusat"},{"id":"2","nama_wilayah":"TIMUR","deskripsi":"Cabang"}]}"""
    }

    @After
    fun stop() = server.shutdown()

    private fun open(rows: Int = 3): RegionActivity {
        val activity = Robolectric.buildActivity(RegionActivity::class.java).setup().get()
        awaitUntil { server.last("get_regions") != null && activity.table.childCount == rows }
        return activity
    }

    private fun button(activity: RegionActivity, row: Int, index: Int) =
        ((activity.table.getChildAt(row) as TableRow).getChildAt(3) as LinearLayout).getChildAt(index)

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun save() = alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun text(id: Int) = app().getString(id)

    @Test
    fun listAddAndUpdate() {
        val activity = open()
        val row = activity.table.getChildAt(2) as TableRow
        assertEquals(listOf("2", "TIMUR", "Cabang"), (0..2).map { (row.getChildAt(it) as TextView).text.toString() })

        server.replies["tambah_wilayah"] = """{"status":true}"""
        activity.findViewById<TextView>(R.id.btnAddRegion).performClick()
        alert().findViewById<EditText>(R.id.edtRegionName)!!.setText("BARAT")
        alert().findViewById<EditText>(R.id.edtRegionDescription)!!.setText("Baru")
        save()
        awaitUntil { latestDialogText() == text(R.string.berhasil) + ": " + text(R.string.wilayah_berhasil_ditambahkan) }
        val added = server.last("tambah_wilayah")!!
        assertEquals("BARAT|Baru", "${added["nama_wilayah"].asString}|${added["deskripsi"].asString}")

        server.replies["update_wilayah"] = """{"status":true}"""
        button(activity, 2, 0).performClick()
        assertEquals("TIMUR", alert().findViewById<EditText>(R.id.edtRegionName)!!.text.toString())
        alert().findViewById<EditText>(R.id.edtRegionDescription)!!.setText("Cabang Timur")
        save()
        awaitUntil { latestDialogText() == text(R.string.berhasil) + ": " + text(R.string.wilayah_berhasil_diperbarui) }
        val updated = server.last("update_wilayah")!!
        assertEquals("2|TIMUR|Cabang Timur", listOf("id", "nama_wilayah", "deskripsi").joinToString("|") { updated[it].asString })
        awaitUntil { server.requests.count { it["action"].asString == "get_regions" } == 3 }
    }

    @Test
    fun deleteAsksThenSendsTheId() {
        val activity = open()
        server.replies["delete_wilayah"] = """{"status":true}"""
        button(activity, 1, 1).performClick()
        save()
        awaitUntil { latestDialogText() == text(R.string.berhasil) + ": " + text(R.string.wilayah_berhasil_dihapus) }
        assertEquals("1", server.last("delete_wilayah")!!["id"].asString)
    }

    @Test
    fun emptyReplyInformsAndFailuresShowTheirMessage() {
        server.replies["get_regions"] = """{"status":true,"regions":[]}"""
        val activity = open(rows = 1)
        awaitUntil { latestDialogText() == text(R.string.info) + ": " + text(R.string.tidak_ada_wilayah) }

        server.replies["tambah_wilayah"] = """{"status":false,"message":"Wilayah sudah ada"}"""
        activity.showRegionDialog(null)
        save()
        awaitUntil { latestDialogText() == text(R.string.gagal) + ": Wilayah sudah ada" }

        server.failing.add("get_regions")
        activity.loadRegions()
        awaitUntil { latestDialogText() == text(R.string.gagal) + ": " + text(R.string.tidak_dapat_memuat_wilayah) }
    }
}
