/*
 * Defines the suspending operations every cache offers: callers put values of type P and read back
 * values of type V, and the validation config decides which stored entries still count as valid.
 */
package net.seldavo.memoire

/**
 * A cache from keys K to values V, into which values of type P are put.
 */
abstract class Cache<K : Any, V : Any, P : Any>(val validationConfig: CacheValidationConfig) {
    /** The value of a valid entry, or null. */
    abstract suspend fun get(key: K): V?

    abstract suspend fun contains(key: K): Boolean

    abstract suspend fun put(key: K, value: P)

    abstract suspend fun putAndGet(key: K, value: P): V?

    /** True if an entry was removed. */
    abstract suspend fun remove(key: K): Boolean

    /**
     * Returns the removed entry's value, or null when there was no entry.
     */
    abstract suspend fun getAndRemove(key: K): V?

    /** True: an invalid entry was removed; false: the entry is valid; null: there is none. */
    abstract suspend fun removeIfInvalid(key: K): Boolean?

    /** Removes every invalid entry. */
    abstract suspend fun evict()
}
