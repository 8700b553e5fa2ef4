/*
 * Suspends until a delay scheduler resumes it, then reads the stored user id and wilayah from the
 * private "app_session" preferences and runs a SplashNavigationTask built from them on the main
 * dispatcher. The pause must finish first, and if it throws, the preferences are never read.
 */
package app.callbacks

import android.content.Context
import com.example.waspointwifi.SplashActivity
import coroutines.DefaultDelay
import coroutines.Delay
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class SplashSessionCoroutine(private val activity: SplashActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Waits until the context's delay scheduler (or the default one) resumes this coroutine
            suspendCancellableCoroutine<Unit> { cancellable ->
                val dispatcher = cancellable.context[ContinuationInterceptor] as? Delay ?: DefaultDelay
                dispatcher.scheduleResume(cancellable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Cancellation is also an Exception here, so a cancelled splash stops before any
            // navigation.
            return
        }
        try {
            // Absent keys give null, which is passed on unchanged.
            val prefs = activity.getSharedPreferences("app_session", Context.MODE_PRIVATE)
            val userId = prefs.getString("user_id", null)
            val wilayah = prefs.getString("wilayah", null)
            val splashCallback = SplashNavigationTask(activity, userId, wilayah, null)
            withContext(Dispatchers.Main, splashCallback as suspend CoroutineScope.() -> Unit)
        } catch (e: Exception) {
            // Navigation errors are only printed, so the coroutine completes normally either way.
            e.printStackTrace()
        }
    }
}
