/*
 * Tests the entry path of the app. The splash screen chooses between login and a stored session,
 * and the login form sends its request, stores the session and shows error dialogs. It also tests
 * the task queue and use count of a small event loop. Activities run under Robolectric against a
 * FakeServer keyed by action. The tests wait with awaitUntil because the splash delay and the
 * network replies complete off the main thread.
 */
package com.example.waspointwifi

import android.content.Intent
import coroutines.EventLoopBase
import coroutines.EventTask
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
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = FakeServer()

    @Before
    fun start() {
        prepareDevice()
    }

    @After
    fun stop() = server.shutdown()

    private fun splashGoesTo(): Intent {
        // A fresh splash is built on each call. nextStartedActivity consumes the intent, so a
        // second call sees only its own splash's result.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The wait runs on the DefaultDelay thread for about 1.5 s.
        awaitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    private fun openLogin(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The button is enabled once the location step ran.
        awaitUntil { activity.binding.btnLogin.isEnabled }
        return activity
    }

    private fun LoginActivity.submit(user: String, password: String) {
        binding.username.setText(user)
        binding.password.setText(password)
        binding.btnLogin.performClick()
    }

    @Test
    fun splashOpensLoginOrTheStoredSession() {
        // With no stored session the splash opens login.
        assertEquals(LoginActivity::class.java.name, splashGoesTo().component!!.className)

        storeSession(userId = "7", wilayah = "TIMUR")
        val intent = splashGoesTo()
        // A stored session skips login, and the voucher screen receives the session's user id and
        // region as extras.
        assertEquals(PrintVoucherActivity::class.java.name, intent.component!!.className)
        assertEquals("7|TIMUR", "${intent.getStringExtra("user_id")}|${intent.getStringExtra("wilayah")}")
    }

    @Test
    fun loginStoresTheSessionAndOpensVouchers() {
        // The reply's picture is null, yet the stored picture is expected to be an empty string,
        // as the trailing | in the joined value below shows.
        server.replies["login"] = """{"status":true,"message":"ok","user_id":"5","wilayah":"INDUK",
            "username":"admin","nama_lengkap":"Administrator","picture":null}"""
        val activity = openLogin()
        activity.submit("admin", "admin123")
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(PrintVoucherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val sent = server.last("login")!!
        assertEquals("admin|admin123", sent["username"].asString + "|" + sent["password"].asString)
        // Only the presence of mac_address is checked, not its value.
        assertTrue(sent.has("mac_address"))
        val prefs = app().getSharedPreferences("app_session", 0)
        assertEquals(
            "5|INDUK|admin|Administrator|",
            listOf("user_id", "wilayah", "username", "nama_lengkap", "picture").joinToString("|") { prefs.getString(it, null)!! }
        )
    }

    @Test
    fun emptyRefusedAndFailedLoginsKeepTheScreen() {
        val activity = openLogin()
        activity.submit("admin", "")
        // An empty field is caught before any request: the dialog is there at once and the server
        // saw no login.
        assertEquals("Field Kosong: Username dan password wajib diisi", latestDialogText())
        assertNull(server.last("login"))

        server.replies["login"] = """{"status":false,"message":"Password salah"}"""
        activity.submit("admin", "salah")
        // The button is disabled as soon as the request starts, and enabled again once the refusal
        // message is shown.
        assertFalse(activity.binding.btnLogin.isEnabled)
        awaitUntil { latestDialogText() == "Login Gagal: Password salah" && activity.binding.btnLogin.isEnabled }

        // Makes the server fail the login action. This must end in the connection-problem dialog,
        // with no screen started and no user id saved.
        server.failing.add("login")
        activity.submit("admin", "admin123")
        awaitUntil { latestDialogText().startsWith("Koneksi Bermasalah: ") && activity.binding.btnLogin.isEnabled }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(app().getSharedPreferences("app_session", 0).getString("user_id", null))
    }

    /**
     * A minimal EventLoopBase with no thread. dispatch wraps the block in an EventTask and
     * enqueues it, and shutdown only counts its calls so the test can see when the loop asks to
     * shut down.
     */
    private class TestLoop : EventLoopBase() {
        var shutdowns = 0
        override val thread: Thread? = null
        override fun shutdown() { shutdowns++ }
        override fun dispatch(context: CoroutineContext, block: Runnable) = enqueue(EventTask { block.run() })
    }

    @Test
    fun eventLoopQueueWrapsGrowsAndCountsUses() {
        val loop = TestLoop()
        val ran = ArrayList<Int>()
        val task = { i: Int -> EventTask { ran.add(i) } }
        // An empty queue has nothing to process and reports false.
        assertFalse(loop.processNextTask())
        (0..4).forEach { loop.enqueue(task(it)) }
        while (loop.processNextTask()) Unit
        // Head and tail now sit at 5: the 16th task wraps the tail onto the head and doubles the ring.
        (5..20).forEach { loop.enqueue(task(it)) }
        val queue = loop.taskQueue!!
        // The grown array holds 32 slots, with the 16 waiting tasks copied so the queue starts at
        // slot 0.
        assertEquals(listOf(32, 0, 16), listOf(queue.elements!!.size, queue.head, queue.tail))
        (21..24).forEach { loop.enqueue(task(it)) }
        while (loop.processNextTask()) Unit
        // All 25 tasks ran once each, in the order they were enqueued, across both the wrap and
        // the growth.
        assertEquals((0..24).toList(), ran)

        // A matched increment and decrement leave the loop running.
        loop.incrementUseCount(true)
        loop.decrementUseCount()
        assertEquals(0, loop.shutdowns)
        loop.incrementUseCount(false)
        loop.incrementUseCount(true)
        // 4294967297 is 2^32 + 1: the two kinds of use are counted in separate parts of one Long,
        // one in the low part and the other at 2^32.
        assertEquals(4294967297L, loop.useCount)
        loop.decrementUseCount()
        assertEquals(0, loop.shutdowns)
        loop.decrementUseCount()
        // Of the two decrements after the two increments, only the last one triggers a shutdown.
        assertEquals(1, loop.shutdowns)
    }
}
