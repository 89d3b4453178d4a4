/*
 * Keeps entries in a concurrent map keyed directly by the caller's key. Each entry holds its value
 * with a write instant and a last-read instant, which validation compares against the config.
 * SyncCache supplies all locking around these calls.
 */
package net.seldavo.memoire

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * A [SyncCache] keeping each value in memory with the time it was written and last read.
 */
class MemoryCache<K : Any, V : Any>(
    validationConfig: CacheValidationConfig,
) : SyncCache<K, K, V, V>(validationConfig) {
    private class Entry<V>(val value: V, val createdAt: Instant, @Volatile var accessedAt: Instant)

    // concurrent, since readers holding the read lock update accessedAt
    private val entries = ConcurrentHashMap<K, Entry<V>>()

    override val K.internal: K
        get() = this

    /**
     * Reading stamps a new accessedAt, which restarts the maxAgeAfterAccess window; this runs
     * under the shared read lock, so the field is volatile.
     */
    override fun internalGet(key: K) = entries[key]?.apply { accessedAt = Clock.System.now() }?.value

    override fun internalContains(key: K) = entries.containsKey(key)

    override fun internalPut(key: K, value: V) {
        val now = Clock.System.now()
        // Overwriting an existing key resets both instants.
        entries[key] = Entry(value, now, now)
    }

    override fun internalPutAndGet(key: K, value: V): V? {
        internalPut(key, value)
        return value
    }

    override fun internalRemove(key: K) = entries.remove(key) != null

    override fun internalGetAndRemove(key: K) = entries.remove(key)?.value

    /**
     * Null when the key is absent, true when the entry has expired.
     */
    override fun internalIsInvalid(key: K) =
        entries[key]?.let { !validationConfig.isValid(it.createdAt, it.accessedAt) }

    override fun internalEvict() {
        // Runs under the write lock from evict; the concurrent map's key view tolerates removal
        // during iteration.
        entries.keys.forEach(::internalRemoveIfInvalid)
    }
}
