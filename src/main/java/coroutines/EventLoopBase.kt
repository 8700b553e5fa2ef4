/*
 * Runs EventTask objects in FIFO order from a ring buffer and counts the loop's users, calling the
 * subclass's shutdown once a flagged loop's count drops to zero or below. enqueue writes at tail
 * and processNextTask reads at head, both wrapping by masking with size minus one, so capacity
 * stays a power of two.
 */
package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import util.RingBuffer

internal abstract class EventLoopBase : CoroutineDispatcher() {
    var shutdownRequested = false
    var taskQueue: RingBuffer? = null

    abstract val thread: Thread?

    fun incrementUseCount(unconfined: Boolean) {
        // Unconfined uses add 2^32 and others add 1, so two counts share one Long; one of each
        // gives 4294967297.
        useCount += if (unconfined) 4294967296L else 1L
        if (!unconfined) {
            shutdownRequested = true
        }
    }

    fun decrementUseCount() {
        useCount -= 4294967296L
        if (useCount <= 0L) {
            if (shutdownRequested) shutdown()
        }
    }

    fun processNextTask(): Boolean {
        val queue = taskQueue ?: return false
        val head = queue.head
        if (head == queue.tail) return false
        @Suppress("UNCHECKED_CAST")
        val elements = queue.elements as Array<Any?>
        val task = elements[head]
        elements[head] = null
        // Masking wraps the index, e.g. head 15 in a 16-slot array becomes 0.
        queue.head = (head + 1) and (elements.size - 1)
        (task as EventTask).run()
        return true
    }

    open fun scheduleResumeAfterDelay(timeMillis: Long, continuation: DelayedTaskRunner) {
        DelayedTaskScheduler.schedule(timeMillis, continuation)
    }

    abstract fun shutdown()
    var useCount = 0L

    fun enqueue(task: EventTask) {
        val queue = taskQueue ?: RingBuffer().also {
            it.elements = arrayOfNulls<Any>(16)
            taskQueue = it
        }
        @Suppress("UNCHECKED_CAST")
        val elements = queue.elements as Array<Any?>
        val tail = queue.tail
        elements[tail] = task
        queue.tail = (elements.size - 1) and (tail + 1)
        if (queue.tail == queue.head) {
            // Full ring: double the capacity and unroll it so the head starts at index 0
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, startIndex = queue.head)
            // With 16 slots and head 5, slots 5 to 15 land at 0 to 10 and slots 0 to 4 at 11 to
            // 15, so tail becomes 16.
            elements.copyInto(newElements, elements.size - queue.head, endIndex = queue.head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }
}
