package com.example.waspointwifi

import android.content.DialogInterface
import android.provider.MediaStore
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MemberTest {
    private lateinit var server: FakeServer

    @Before
    fun start() {
        server = FakeServer()
        storeSession()
        prepareDevice()
        server.replies["get_members"] = """{"status":true,"members":[
            {"id":"7","username":"budi","nama_lengkap":"Budi","wilayah":"INDUK","region_id":"1","role":"user","admin_is_confirmed":"1"},
            {"id":"8","username":"sari","nama_lengkap":"Sari","wilayah":"INDUK","region_id":"1","role":"user","admin_is_confirmed":"0"}]}"""
        server.replies["get_regions"] = """{"status":true,"regions":[{"id":"1","nama_wilayah":"INDUK"}]}"""
    }

    @After
    fun stop() = server.shutdown()

    private fun open(): MemberActivity {
        val activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        awaitUntil { activity.table.childCount == 3 }
        return activity
    }

    private fun cell(activity: MemberActivity, row: Int, col: Int) =
        ((activity.table.getChildAt(row) as TableRow).getChildAt(col) as TextView).text.toString()

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun save() = alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun listIsNumberedAndAddSendsTheMemberUnlessAFieldIsEmpty() {
        val activity = open()
        assertEquals(listOf("1", "budi", "Budi", "INDUK"), (0..3).map { cell(activity, 1, it) })
        assertEquals("2", cell(activity, 2, 0))

        activity.findViewById<TextView>(R.id.btnAddMember).performClick()
        awaitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        save()
        awaitUntil { latestDialogText() == "Field Kosong: Semua field wajib diisi" }
        assertNull(server.last("tambah_member"))

        server.replies["tambah_member"] = """{"status":true,"message":"ok"}"""
        activity.findViewById<TextView>(R.id.btnAddMember).performClick()
        awaitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        alert().findViewById<EditText>(R.id.edtUsername)!!.setText(" andi ")
        alert().findViewById<EditText>(R.id.edtFullName)!!.setText("Andi")
        alert().findViewById<EditText>(R.id.edtPassword)!!.setText("rahasia")
        save()
        awaitUntil { latestDialogText() == "Berhasil: Member berhasil ditambahkan" }
        val sent = server.last("tambah_member")!!
        assertEquals("andi|Andi|INDUK|1|rahasia|admin|0", listOf("username", "nama_lengkap", "wilayah", "region_id", "password", "role", "admin_is_confirmed").joinToString("|") { sent[it].asString })
        awaitUntil { server.requests.count { it["action"].asString == "get_members" } == 2 }
    }

    @Test
    fun editLeavesOutAnEmptyPasswordAndDeleteSendsTheId() {
        val activity = open()
        server.replies["edit_member"] = """{"status":true}"""
        ((activity.table.getChildAt(1) as TableRow).getChildAt(4) as LinearLayout).getChildAt(0).performClick()
        awaitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("budi", alert().findViewById<EditText>(R.id.edtUsername)!!.text.toString())
        alert().findViewById<EditText>(R.id.edtFullName)!!.setText("Budi S")
        save()
        awaitUntil { latestDialogText() == "Berhasil: Member berhasil diperbarui" }
        val edit = server.last("edit_member")!!
        assertEquals("7|Budi S|user|1", listOf("id", "nama_lengkap", "role", "admin_is_confirmed").joinToString("|") { edit[it].asString })
        assertFalse(edit.has("password"))

        server.replies["delete_member"] = """{"status":true}"""
        ((activity.table.getChildAt(2) as TableRow).getChildAt(4) as LinearLayout).getChildAt(1).performClick()
        save()
        awaitUntil { latestDialogText() == "Berhasil: Member berhasil dihapus" }
        assertEquals("8", server.last("delete_member")!!["id"].asString)
    }

    @Test
    fun failedRequestsShowTheirMessage() {
        val activity = open()
        server.replies["edit_member"] = """{"status":false,"message":"Username sudah dipakai"}"""
        ((activity.table.getChildAt(1) as TableRow).getChildAt(4) as LinearLayout).getChildAt(0).performClick()
        awaitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        save()
        awaitUntil { latestDialogText() == "Gagal: Username sudah dipakai" }

        server.failing.add("get_members")
        activity.loadMembers()
        awaitUntil { latestDialogText().startsWith("Koneksi Bermasalah: ") }
    }

    @Test
    fun exportWritesAPdfAndRefusesAnEmptyTable() {
        val activity = open()
        activity.findViewById<TextView>(R.id.btnExportMember).performClick()
        awaitUntil { latestDialogText() == "Sukses: PDF berhasil disimpan di folder Download" }
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertTrue(insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("MemberTable_"))

        activity.table.removeAllViews()
        activity.findViewById<TextView>(R.id.btnExportMember).performClick()
        awaitUntil { latestDialogText() == "Terjadi Kesalahan: Tidak ada data untuk diekspor" }
    }
}
