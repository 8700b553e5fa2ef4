/*
 * Drives the screens behind a logged-in session under Robolectric, against a FakeServer that
 * answers per action and records what was sent. Each test starts from a stored session and a
 * prepared device, then opens activities through their full lifecycle. The tests check footer,
 * drawer and header navigation, logout, invalid-session handling, the notification badge and list,
 * profile editing and the login-user table. Effects of network replies arrive later, so assertions
 * on them wait with awaitUntil. Synchronous effects, such as a started activity or a dialog shown
 * on click, are read at once.
 */
package com.example.waspointwifi

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.callbacks.SessionActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.navigation.NavigationView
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FrameTest {
    private val server = FakeServer()

    @Before
    fun start() {
        storeSession()
        prepareDevice()
    }

    @After
    fun stop() = server.shutdown()

    private fun <T : SessionActivity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()
    /**
     * Reads and consumes the next started intent, so each call returns the screen opened by the
     * latest action. It throws if no activity was started.
     */
    private fun started(a: SessionActivity) = shadowOf(a).nextStartedActivity.component!!.className
    private fun header(a: SessionActivity) = a.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
    /**
     * The whole app_session preference map, used to check that the session was written or cleared.
     */
    private fun session() = app().getSharedPreferences("app_session", 0).all

    @Test
    fun footerDrawerAndHeaderOpenTheirScreensAndGreyTheOwnItem() {
        val home = open(HomeActivity::class.java)
        assertEquals("Selamat datang, Administrator", home.findViewById<TextView>(R.id.tvWelcome).text.toString())
        assertTrue(header(home).findViewById<TextView>(R.id.tvGreeting).text.startsWith("Selamat "))
        assertEquals("Administrator", header(home).findViewById<TextView>(R.id.tvName).text.toString())
        val footer = listOf(R.id.navHomeLayout, R.id.navRiwayatLayout, R.id.navProfilLayout)
        // A footer entry that isn't clickable counts as greyed; each screen is expected to disable
        // only its own entry.
        fun greyed(a: SessionActivity) = footer.filter { !a.findViewById<View>(it).isClickable }
        assertEquals(listOf(R.id.navHomeLayout), greyed(home))
        assertEquals(listOf(R.id.navRiwayatLayout), greyed(open(RiwayatActivity::class.java)))

        val views = listOf(R.id.navRiwayatLayout, R.id.navProfilLayout, R.id.navNotifikasiLayout).map { home.findViewById<View>(it) }
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        val items = listOf(R.id.nav_loginuser, R.id.nav_list_wilayah, R.id.nav_list_voucher, R.id.nav_print)
        // started(home) follows each click and consumes that intent, so the list pairs every view
        // or menu item with the screen it opened, in order.
        val screens = (views + header(home).findViewById<View>(R.id.imgProfile)).map { it.performClick(); started(home) } +
            items.map { menu.performIdentifierAction(it, 0); started(home) }
        assertEquals(listOf(RiwayatActivity::class.java, ProfileActivity::class.java, NotifikasiListActivity::class.java,
            EditProfileActivity::class.java, LoginUserListActivity::class.java, RegionActivity::class.java,
            VoucherManagerActivity::class.java, PrintTransaksiActivity::class.java).map { it.name }, screens)
        // With a saved printer the Printer item opens the printer menu instead.
        app().getSharedPreferences("printer_prefs", 0).edit().putString("printer_address", "22:22:22:22:22:22").commit()
        menu.performIdentifierAction(R.id.nav_print, 0)
        assertEquals(PrinterMenuActivity::class.java.name, started(home))

        val profile = open(ProfileActivity::class.java)
        // The profile screen shows the name, username and region of the session stored in start().
        assertEquals("Administrator|admin|INDUK", listOf(R.id.tvProfileNama, R.id.tvProfileUsername, R.id.tvProfileWilayah)
            .joinToString("|") { profile.findViewById<TextView>(it).text })
    }

    @Test
    fun logoutAsksSendsAndClearsTheSession() {
        server.replies["logout"] = """{"success":true}"""
        val home = open(HomeActivity::class.java)
        home.findViewById<LinearLayout>(R.id.navLogoutLayout).performClick()
        // Clicking logout only asks; nothing is sent until the dialog's confirm button is pressed
        // on the next line.
        assertEquals("Logout?: Anda yakin ingin logout?", latestDialogText())
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<Button>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        // The logout request completes later, so the test waits for the screen to finish before
        // checking what was sent.
        awaitUntil { home.isFinishing }
        // The user_id sent is the one held by the session stored in start().
        assertEquals("1", server.last("logout")!!["user_id"].asString)
        assertTrue(session().isEmpty())
        assertEquals(LoginActivity::class.java.name, started(home))
    }

    @Test
    fun invalidSessionGoesToLogin() {
        // The status check runs when Home opens; the invalid reply alone must clear the session
        // and send the user to login.
        server.replies["check_session_status"] = """{"status":"invalid"}"""
        val home = open(HomeActivity::class.java)
        awaitUntil { home.isFinishing }
        assertTrue(session().isEmpty())
        assertEquals(LoginActivity::class.java.name, started(home))
    }

    @Test
    fun badgeCountsNotificationsAndTheListShowsThem() {
        server.replies["get_notif_flash"] = """{"status":true,"notifications":[
            {"id":"1","judul":"Stok","pesan":"Stok habis","waktu":"10:00"},{"id":"2","judul":"Info","pesan":"Halo","waktu":"11:00"}]}"""
        val home = open(HomeActivity::class.java)
        val badge = home.findViewById<TextView>(R.id.notifBadge)
        // The badge stays hidden until the count arrives; with two notifications it shows 2.
        awaitUntil { badge.visibility == View.VISIBLE }
        assertEquals("2", badge.text.toString())

        val list = open(NotifikasiListActivity::class.java).findViewById<LinearLayout>(R.id.listNotifikasi)
        awaitUntil { list.childCount == 2 }
        // Each notification becomes one TextView holding title, message and time on separate
        // lines.
        assertEquals("Stok\nStok habis\n10:00", (list.getChildAt(0) as TextView).text.toString())

        server.replies["get_notif_flash"] = """{"status":true,"notifications":[]}"""
        // Moves the main looper's clock on by 40 s so that delayed work queued there runs. The
        // badge is expected to fetch again within that span, get the empty list and hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        awaitUntil { badge.visibility == View.GONE }
        open(NotifikasiListActivity::class.java)
        // With no notifications, the list screen shows an info dialog instead of rows.
        awaitUntil { latestDialogText() == "Info: Tidak ada notifikasi" }
    }

    @Test
    fun editProfileSavesOrShowsTheRefusal() {
        val edit = open(EditProfileActivity::class.java)
        // The form starts from the stored session's name and username.
        assertEquals("Administrator|admin", "${edit.edtNama.text}|${edit.edtUsername.text}")
        edit.edtNama.setText("Budi")
        edit.edtUsername.setText("budi")
        server.replies["update_profile"] = """{"status":true,"message":"ok"}"""
        edit.findViewById<Button>(R.id.btnSimpan).performClick()
        awaitUntil { latestDialogText() == "Berhasil: Profil berhasil disimpan" }
        val sent = server.last("update_profile")!!
        // The request carries the session's user id with the edited fields. On success the stored
        // session and the drawer header both take the new values.
        assertEquals("1|Budi|budi", listOf("user_id", "nama_lengkap", "username").joinToString("|") { sent[it].asString })
        assertEquals("Budi|budi", "${session()["nama_lengkap"]}|${session()["username"]}")
        assertEquals("Budi", header(edit).findViewById<TextView>(R.id.tvName).text.toString())

        server.replies["update_profile"] = """{"status":false,"message":"Username sudah dipakai"}"""
        edit.findViewById<Button>(R.id.btnSimpan).performClick()
        // A refusal shows the server's own message under the failure title.
        awaitUntil { latestDialogText() == "Gagal Menyimpan Profil: Username sudah dipakai" }
    }

    @Test
    fun editProfileWithoutSessionGoesToLogin() {
        app().getSharedPreferences("app_session", 0).edit().clear().commit()
        val edit = open(EditProfileActivity::class.java)
        // Checked without waiting: with no session, the screen finishes during setup itself.
        assertTrue(edit.isFinishing)
        assertEquals(LoginActivity::class.java.name, started(edit))
    }

    @Test
    fun loginUsersListedOrNoDataMessage() {
        server.replies["get_login_users"] = """{"status":true,"users":[{"username":"budi","wilayah":"TIMUR","mac_address":"AA:BB"}]}"""
        val table = open(LoginUserListActivity::class.java).findViewById<TableLayout>(R.id.tableLoginUsers)
        // Two children: one header row and one row for the single user.
        awaitUntil { table.childCount == 2 }
        val row = table.getChildAt(1) as TableRow
        // The three cells of the data row hold username, region and MAC address, in that order.
        assertEquals("budi|TIMUR|AA:BB", (0..2).joinToString("|") { (row.getChildAt(it) as TextView).text })

        server.replies["get_login_users"] = """{"status":true,"users":[]}"""
        open(LoginUserListActivity::class.java)
        // An empty users list produces an info dialog rather than rows.
        awaitUntil { latestDialogText() == "Info: Tidak ada data user login" }
    }
}
