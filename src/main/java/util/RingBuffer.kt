package util

/**
 * Storage of a ring queue: head is the next slot to take, tail the next free one. The owner
 * allocates elements and keeps its size a power of two.
 */
class RingBuffer {
    var head = 0
    var tail = 0
    var elements: Array<Any?>? = null
}
