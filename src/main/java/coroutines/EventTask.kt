package coroutines

/**
 * A unit of work queued on an event loop.
 */
internal fun interface EventTask {
    fun run()
}
