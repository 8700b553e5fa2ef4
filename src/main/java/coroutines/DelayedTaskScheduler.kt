package coroutines

/**
 * Holds delayed runners until their time, then hands them to the DefaultDelay thread.
 */
internal object DelayedTaskScheduler {
    // Pairs of due time (System.currentTimeMillis) and runner
    private val pending = ArrayList<Pair<Long, DelayedTaskRunner>>()

    fun schedule(timeMillis: Long, runner: DelayedTaskRunner) {
        synchronized(pending) { pending.add(System.currentTimeMillis() + timeMillis to runner) }
        DefaultDelay.wake()
    }

    /**
     * Queues every due runner on loop and returns the milliseconds until the next one
     * (Long.MAX_VALUE when none is left).
     */
    fun enqueueDue(loop: EventLoopBase): Long = synchronized(pending) {
        val now = System.currentTimeMillis()
        val due = pending.filter { it.first <= now }
        pending.removeAll(due)
        due.forEach { loop.enqueue(it.second) }
        pending.minOfOrNull { it.first - now } ?: Long.MAX_VALUE
    }
}
