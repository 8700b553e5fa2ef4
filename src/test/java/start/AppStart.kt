package start

import android.app.Activity
import android.widget.TextView
import com.example.waspointwifi.SplashActivity
import com.example.waspointwifi.awaitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import viewtree.ViewTreeSequence

/**
 * The app's start, hosted by Robolectric (the host's part only): launches the launcher activity
 * against the server at waspoint.api.url, lets the splash run out, and prints the screen that is
 * shown with its visible texts. Not part of the test run: `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        awaitUntil(15000) { splash.isFinishing }
        val intent = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        println("Layar: ${type.simpleName}")
        ViewTreeSequence(screen.window.decorView).filterIsInstance<TextView>()
            .filter { it.isShown && it.text.isNotBlank() }
            .forEach { println("  ${it.text}") }
    }
}
