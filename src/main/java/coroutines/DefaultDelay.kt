package coroutines

import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

/**
 * The event loop on its own daemon thread. It runs the queued tasks and, once due, the delayed
 * ones; the queue is only touched while holding this object's lock.
 */
internal object DefaultDelay : EventLoopBase(), Delay {
    // How long the splash waits before choosing the next screen
    const val SPLASH_DELAY_MS = 1500L

    override val thread: Thread = Thread({ loop() }, "DefaultDelay").apply {
        isDaemon = true
        start()
    }

    private fun loop() {
        while (true) {
            val idleMillis = synchronized(this) {
                val next = DelayedTaskScheduler.enqueueDue(this)
                if (processNextTask()) 0L else next
            }
            // An empty queue sleeps until the next delayed task or a wake()
            if (idleMillis > 0L) LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(idleMillis))
        }
    }

    fun wake() {
        LockSupport.unpark(thread)
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        synchronized(this) { enqueue(EventTask { block.run() }) }
        wake()
    }

    override fun scheduleResume(continuation: CancellableContinuation<Unit>) {
        scheduleResumeAfterDelay(SPLASH_DELAY_MS, DelayedTaskRunner(continuation))
    }

    // Drops what is still queued; the daemon thread ends with the process.
    override fun shutdown() {
        synchronized(this) { taskQueue = null }
    }
}
