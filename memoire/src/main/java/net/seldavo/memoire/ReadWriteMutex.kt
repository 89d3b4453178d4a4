/*
 * Counts active readers so that the first to arrive locks writeMutex and the last to leave unlocks
 * it, while a writer simply takes writeMutex and so waits until no reader holds it. readerMutex
 * lets only one arriving reader at a time try to take writeMutex.
 */
package net.seldavo.memoire

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicInteger

/**
 * A coroutine mutex that lets many readers or one writer in.
 */
class ReadWriteMutex {
    @PublishedApi
    internal val writeMutex = Mutex()
    private val readerMutex = Mutex()
    private val readers = AtomicInteger()

    @PublishedApi
    internal suspend fun lockRead() {
        // The first reader locks out writers; a count that the last reader dropped meanwhile is
        // read again, so that this reader takes the lock itself.
        readerMutex.withLock {
            do {
                val count = readers.get()
                if (count == 0) writeMutex.lock()
            } while (!readers.compareAndSet(count, count + 1))
        }
    }

    @PublishedApi
    internal fun unlockRead() {
        // The last reader releases the lock that the first reader took; this works because
        // writeMutex is locked without an owner.
        if (readers.decrementAndGet() == 0) writeMutex.unlock()
    }

    suspend inline fun <T> read(block: () -> T): T {
        lockRead()
        try {
            return block()
        } finally {
            // Runs even on an exception or a non-local return from block, so the reader count
            // never stays raised.
            unlockRead()
        }
    }

    suspend inline fun <T> write(block: () -> T): T = writeMutex.withLock(action = block)
}
