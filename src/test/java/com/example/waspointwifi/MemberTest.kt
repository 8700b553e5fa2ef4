/*
 * Tests the member admin screen against a FakeServer that lists two members, the second carrying
 * only id and username, and one region. Setup opens MemberActivity and waits for its table to
 * reach a header plus two rows. The helpers then click a row's action buttons, fill fields in the
 * newest dialog and press its positive button. The tests cover listing, adding, editing, deleting,
 * a failed load and PDF export.
 */
package com.example.waspointwifi

import android.content.DialogInterface
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class MemberTest {
    private val server = FakeServer()
    private lateinit var activity: MemberActivity

    @Before
    fun start() {
        storeSession()
        prepareDevice()
        server.replies["get_members"] = """{"status":true,"members":[
            {"id":"7","username":"budi","nama_lengkap":"Budi","wilayah":"INDUK","region_id":"1","role":"user","admin_is_confirmed":"1"},
            {"id":"8","username":"sari"}]}"""
        server.replies["get_regions"] = """{"status":true,"regions":[{"id":"1","nama_wilayah":"INDUK"}]}"""
        activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        // Three children: the header row and one row per member.
        awaitUntil { activity.table.childCount == 3 }
    }

    @After
    fun stop() = server.shutdown()

    private fun row(i: Int) = activity.table.getChildAt(i) as TableRow

    /** Clicks Edit (0) or Del (1) of a row. */
    private fun action(i: Int, button: Int) {
        (row(i).getChildAt(4) as LinearLayout).getChildAt(button).performClick()
        // Waits for the AlertDialog the button opens, so callers can read its fields right after.
        awaitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
    }

    /**
     * Looks the field up in whichever dialog is newest, so it must run after the dialog for the
     * current step is shown.
     */
    private fun field(id: Int) = ShadowDialog.getLatestDialog().findViewById<EditText>(id)!!

    private fun save() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun listIsNumberedAndAddSendsTheMemberUnlessAFieldIsEmpty() {
        // Rows are numbered by position (1, 2), not by member id (7, 8).
        assertEquals("1 budi Budi INDUK 2", (0..3).joinToString(" ") { (row(1).getChildAt(it) as TextView).text } + " " + (row(2).getChildAt(0) as TextView).text)
        server.replies["tambah_member"] = """{"status":true}"""
        // The first pass leaves the username empty and must be refused. The second pads andi with
        // spaces, which the sent username shows trimmed.
        for (name in listOf("", " andi ")) {
            activity.findViewById<TextView>(R.id.btnAddMember)!!.performClick()
            awaitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
            field(R.id.edtUsername).setText(name)
            field(R.id.edtFullName).setText("Andi")
            field(R.id.edtPassword).setText("rahasia")
            save()
            if (name.isEmpty()) awaitUntil { latestDialogText() == "Field Kosong: Semua field wajib diisi" }
        }
        awaitUntil { latestDialogText() == "Berhasil: Member berhasil ditambahkan" }
        // Only the second attempt reached the server.
        assertEquals(1, server.requests.count { it["action"].asString == "tambah_member" })
        val sent = server.last("tambah_member")!!
        // Region INDUK with region id 1 matches the one region the server listed. Role and
        // confirmation flag go out as admin and 0.
        assertEquals("andi Andi INDUK 1 rahasia admin 0", listOf("username", "nama_lengkap", "wilayah", "region_id", "password", "role", "admin_is_confirmed").joinToString(" ") { sent[it].asString })
        // A successful add reloads the list, so get_members has now been asked for twice.
        awaitUntil { server.requests.count { it["action"].asString == "get_members" } == 2 }
    }

    @Test
    fun editLeavesOutAnEmptyPasswordAndDeleteSendsTheId() {
        server.replies["edit_member"] = """{"status":true}"""
        // Opens Edit on budi's row, whose dialog starts from that member's values.
        action(1, 0)
        assertEquals("budi", field(R.id.edtUsername).text.toString())
        field(R.id.edtFullName).setText("Budi S")
        save()
        awaitUntil { latestDialogText() == "Berhasil: Member berhasil diperbarui" }
        val edit = server.last("edit_member")!!
        // Role and confirmation flag are sent unchanged from the member's data.
        assertEquals("7 Budi S user 1", listOf("id", "nama_lengkap", "role", "admin_is_confirmed").joinToString(" ") { edit[it].asString })
        // An empty password field is left out of the edit request altogether.
        assertNull(edit["password"])

        server.replies["delete_member"] = """{"status":true}"""
        // Deletes the second member, whose record held only id and username; after confirming, its
        // id alone is sent.
        action(2, 1)
        save()
        awaitUntil { latestDialogText() == "Berhasil: Member berhasil dihapus" }
        assertEquals("8", server.last("delete_member")!!["id"].asString)
    }

    @Test
    fun failedLoadShowsItsMessage() {
        server.failing.add("get_members")
        // Reloads while the action is set to fail, which must bring up the connection-problem
        // dialog.
        activity.loadMembers()
        awaitUntil { latestDialogText().startsWith("Koneksi Bermasalah: ") }
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun exportWritesAPdfAndRefusesAnEmptyTable() {
        val file = ByteArrayOutputStream()
        // Registers an output stream for the Downloads entry with id 1, so whatever the export
        // writes there can be read back from file.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), file)
        activity.findViewById<TextView>(R.id.btnExportMember)!!.performClick()
        assertEquals("Sukses: PDF berhasil disimpan di folder Download", latestDialogText())
        assertEquals("%PDF", file.toString())

        // Removing every row, header included, leaves nothing to export, so the screen shows an
        // error instead of writing.
        activity.table.removeAllViews()
        activity.findViewById<TextView>(R.id.btnExportMember)!!.performClick()
        assertEquals("Terjadi Kesalahan: Tidak ada data untuk diekspor", latestDialogText())
    }
}
