/*
 * Wraps an unbounded coroutine channel, so send never suspends for capacity, while receive loops
 * without end, passing each message to block.
 */
package look.utils

import kotlinx.coroutines.channels.Channel

class BlockingQueue<T : Any> {
    private val queue = Channel<T>(Channel.UNLIMITED)

    suspend fun send(msg: T) {
        queue.send(msg)
    }

    suspend fun receive(block: suspend (T) -> Unit) {
        while (true) {
            queue.receiveCatching().getOrNull()?.let { block(it) }
        }
    }
}
