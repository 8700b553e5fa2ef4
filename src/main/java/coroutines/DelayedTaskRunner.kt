package coroutines

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine when its delay has passed. A cancelled one ignores the resume.
 */
internal class DelayedTaskRunner(private val continuation: CancellableContinuation<Unit>) : EventTask {
    override fun run() {
        continuation.resume(Unit)
    }
}
