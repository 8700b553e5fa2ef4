/*
 * Tests the region admin screen against a FakeServer: listing with a null description, adding,
 * updating and deleting, an empty reply and a failed load. There is no @Before, so each test goes
 * through open, which stores the session and prepares the device itself. Expected dialog text is
 * built from string resources as title, colon and message, the form latestDialogText returns.
 */
package com.example.waspointwifi

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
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
class RegionTest {
    private val server = FakeServer()

    @After
    fun stop() = server.shutdown()

    private fun open(regions: String, rows: Int): RegionActivity {
        storeSession()
        prepareDevice()
        server.replies["get_regions"] = """{"status":true,"regions":[$regions]}"""
        val activity = Robolectric.buildActivity(RegionActivity::class.java).setup().get()
        // Waits for both the request and the rows, so a table drawn before the reply isn't taken
        // for the result. The rows count includes the header row.
        awaitUntil { server.last("get_regions") != null && activity.table.childCount == rows }
        return activity
    }

    private fun button(activity: RegionActivity, row: Int, index: Int) =
        ((activity.table.getChildAt(row) as TableRow).getChildAt(3) as LinearLayout).getChildAt(index)

    private fun field(id: Int) = ShadowDialog.getLatestDialog().findViewById<EditText>(id)!!

    private fun save() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun shown(title: Int, message: Int) = app().getString(title) + ": " + app().getString(message)

    @Test
    fun listAddUpdateAndDelete() {
        val activity = open("""{"id":"1","nama_wilayah":"INDUK","deskripsi":null},{"id":"2","nama_wilayah":"TIMUR","deskripsi":"Cabang"}""", 3)
        val row = activity.table.getChildAt(1) as TableRow
        // A null description is shown as a dash.
        assertEquals("1 INDUK -", (0..2).joinToString(" ") { (row.getChildAt(it) as TextView).text })

        server.replies["tambah_wilayah"] = """{"status":true}"""
        activity.findViewById<TextView>(R.id.btnAddRegion)!!.performClick()
        field(R.id.edtRegionName).setText("BARAT")
        field(R.id.edtRegionDescription).setText("Baru")
        save()
        awaitUntil { latestDialogText() == shown(R.string.berhasil, R.string.wilayah_berhasil_ditambahkan) }
        val added = server.last("tambah_wilayah")!!
        // The add request carries the typed name and description.
        assertEquals("BARAT Baru", added["nama_wilayah"].asString + " " + added["deskripsi"].asString)

        server.replies["update_wilayah"] = """{"status":true}"""
        button(activity, 1, 0).performClick()
        // The edit dialog starts with the name and an empty description, since the row's null
        // description leaves the field blank.
        assertEquals("INDUK", field(R.id.edtRegionName).text.toString() + field(R.id.edtRegionDescription).text)
        field(R.id.edtRegionDescription).setText("Timur")
        save()
        awaitUntil { latestDialogText() == shown(R.string.berhasil, R.string.wilayah_berhasil_diperbarui) }
        val updated = server.last("update_wilayah")!!
        assertEquals("1 INDUK Timur", listOf("id", "nama_wilayah", "deskripsi").joinToString(" ") { updated[it].asString })
        // Three loads in all: the first one, then one after each successful add and update.
        awaitUntil { server.requests.count { it["action"].asString == "get_regions" } == 3 }

        server.replies["delete_wilayah"] = """{"status":true}"""
        button(activity, 1, 1).performClick()
        save()
        awaitUntil { latestDialogText() == shown(R.string.berhasil, R.string.wilayah_berhasil_dihapus) }
        // Deleting row 1 sends INDUK's id once the confirm button is pressed.
        assertEquals("1", server.last("delete_wilayah")!!["id"].asString)
    }

    @Test
    fun emptyReplyInformsAndAFailureShowsItsMessage() {
        // An empty region list leaves only the header row and shows an info dialog.
        val activity = open("", 1)
        awaitUntil { latestDialogText() == shown(R.string.info, R.string.tidak_ada_wilayah) }

        server.failing.add("get_regions")
        activity.loadRegions()
        // A failed load shows the failure message from resources rather than the raw error.
        awaitUntil { latestDialogText() == shown(R.string.gagal, R.string.tidak_dapat_memuat_wilayah) }
    }
}
