/*
 * Turns each caller key into its internal key and runs the matching internal* method under
 * rwMutex. Validity checks, get and contains share the read lock, while every call that can change
 * entries takes the write lock. Implementations of internal* do no locking of their own and rely
 * on the caller holding the right lock. Because the mutex is not reentrant, they may call other
 * internal* methods but never the public suspend ones.
 */
package net.seldavo.memoire

/**
 * A [Cache] whose methods take [rwMutex] and call the `internal*` methods on the internal key I.
 */
abstract class SyncCache<K : Any, I : Any, V : Any, P : Any>(
    validationConfig: CacheValidationConfig,
) : Cache<K, V, P>(validationConfig) {
    val rwMutex = ReadWriteMutex()

    internal abstract val K.internal: I

    fun getInternal(key: K): I = key.internal

    internal abstract fun internalGet(key: I): V?

    internal abstract fun internalContains(key: I): Boolean

    internal abstract fun internalPut(key: I, value: P)

    internal abstract fun internalPutAndGet(key: I, value: P): V?

    internal abstract fun internalRemove(key: I): Boolean

    internal abstract fun internalGetAndRemove(key: I): V?

    /** Null means there is no entry. */
    internal abstract fun internalIsInvalid(key: I): Boolean?

    internal abstract fun internalEvict()

    /**
     * Null passes through when there is no entry; an invalid entry is removed and true returned; a
     * valid one is left and false returned.
     */
    internal fun internalRemoveIfInvalid(key: I): Boolean? =
        internalIsInvalid(key)?.also { if (it) internalRemove(key) }

    /** An invalid entry counts as absent and is removed. */
    override suspend fun get(key: K): V? {
        val internalKey = key.internal
        rwMutex.read {
            // Returning from inside the inline read block still releases the read lock through its
            // finally.
            val invalid = internalIsInvalid(internalKey) ?: return null
            if (!invalid) return internalGet(internalKey)
        }
        // The read lock is dropped before the write lock is taken, so the removal re-checks
        // validity instead of removing unconditionally.
        rwMutex.write { internalRemoveIfInvalid(internalKey) }
        return null
    }

    override suspend fun contains(key: K) = rwMutex.read { internalContains(key.internal) }

    override suspend fun put(key: K, value: P) = rwMutex.write { internalPut(key.internal, value) }

    override suspend fun putAndGet(key: K, value: P) = rwMutex.write { internalPutAndGet(key.internal, value) }

    override suspend fun remove(key: K) = rwMutex.write { internalRemove(key.internal) }

    override suspend fun getAndRemove(key: K) = rwMutex.write { internalGetAndRemove(key.internal) }

    override suspend fun removeIfInvalid(key: K) = rwMutex.write { internalRemoveIfInvalid(key.internal) }

    override suspend fun evict() = rwMutex.write { internalEvict() }
}
