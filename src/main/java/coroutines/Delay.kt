package coroutines

import kotlinx.coroutines.CancellableContinuation

/**
 * A scheduler that resumes a suspended coroutine after its own wait.
 */
internal interface Delay {
    fun scheduleResume(continuation: CancellableContinuation<Unit>)
}
