package net.seldavo.memoire

/**
 * A [Cache] instance exposing the same API but combining both memory and disk cache for caching data.
 * The [MemoryDiskCache] backs up the memory cache by the disk cache.
 */
public class MemoryDiskCache<K : Any, V : Any, P : V>(
    diskConfig: DiskCacheConfig<K, V, P>,
    validationConfig: CacheValidationConfig,
) : Cache<K, V, P>(validationConfig) {

    private val memoryCache = MemoryCache<K, V>(validationConfig)

    private val diskCache = DiskCache<K, V, P>(diskConfig, validationConfig)

    /** @see Cache.get */
    public override suspend fun get(key: K): V? {
        // try to find the value in memory
        var removeMemory = false
        memoryCache.rwMutex.read {
            // false means a valid entry, returned at once; true marks an invalid entry for
            // removal; null falls through to the disk cache.
            when (memoryCache.internalIsInvalid(key)) {
                false -> return memoryCache.internalGet(key)
                true -> { removeMemory = true }
                null -> {}
            }
        }
        if (removeMemory) {
            // A read lock cannot be upgraded, so removal takes a separate write lock and re-checks
            // validity, since another caller may have stored a fresh value in between.
            memoryCache.rwMutex.write {
                memoryCache.internalRemoveIfInvalid(key)
            }
        }

        // try to find the value in the disk cache
        val path = diskCache.getInternal(key)
        var removeDisk = false
        val diskReturnValue = diskCache.rwMutex.read {
            when (diskCache.internalIsInvalid(path)) {
                false -> diskCache.internalGet(path)?.also { diskValue ->
                    memoryCache.rwMutex.write {
                        // The disk value is copied into memory only when memory has no valid entry,
                        // so a value put concurrently is not overwritten.
                        if (memoryCache.internalIsInvalid(key) != false) {
                            memoryCache.internalPut(key, diskValue)
                        }
                    }
                }
                true -> {
                    removeDisk = true
                    null
                }
                null -> null
            }
        }
        // invalid entries are removed after the read lock has been released
        if (removeDisk) {
            diskCache.rwMutex.write {
                diskCache.internalRemoveIfInvalid(path)
            }
        }
        return diskReturnValue
    }

    /** @see Cache.contains */
    override suspend fun contains(key: K): Boolean {
        if (memoryCache.contains(key)) return true
        return diskCache.contains(key)
    }

    /** @see Cache.put */
    override suspend fun put(key: K, value: P) {
        val path = diskCache.getInternal(key)
        // Locks are always taken disk first, then memory, in every method that holds both, so two
        // callers never wait on each other in opposite order.
        diskCache.rwMutex.write {
            diskCache.internalPut(path, value)
            // Memory receives the value read back from disk rather than the one put, so both layers hold
            // the same V.
            diskCache.internalGet(path)?.let { diskValue ->
                memoryCache.rwMutex.write {
                    memoryCache.internalPut(key, diskValue)
                }
            }
        }
    }

    /** @see Cache.putAndGet */
    override suspend fun putAndGet(key: K, value: P): V? {
        val path = diskCache.getInternal(key)
        return diskCache.rwMutex.write {
            diskCache.internalPut(path, value)
            val diskValue = diskCache.internalGet(path)
            diskValue?.let {
                memoryCache.rwMutex.write {
                    memoryCache.internalPut(key, diskValue)
                }
            }
            diskValue
        }
    }

    /** @see Cache.remove */
    override suspend fun remove(key: K): Boolean {
        val path = diskCache.getInternal(key)
        return diskCache.rwMutex.write {
            val memoryRemoved = memoryCache.rwMutex.write {
                memoryCache.internalRemove(key)
            }
            diskCache.internalRemove(path) || memoryRemoved
        }
    }

    /** @see Cache.getAndRemove */
    override suspend fun getAndRemove(key: K): V? {
        val path = diskCache.getInternal(key)
        return diskCache.rwMutex.write {
            val memResult = memoryCache.rwMutex.write {
                memoryCache.internalGetAndRemove(key)
            }
            // A hit in memory still deletes the disk copy so the key is gone from both layers.
            if (memResult != null) {
                diskCache.internalRemove(path)
                memResult
            } else {
                diskCache.internalGetAndRemove(path)
            }
        }
    }

    /** @see Cache.removeIfInvalid */
    override suspend fun removeIfInvalid(key: K): Boolean? = when (memoryCache.removeIfInvalid(key) to diskCache.removeIfInvalid(key)) {
        (null to null) -> null
        (true to true), (true to false), (false to true), (true to null), (null to true) -> true
        else -> false
    }

    /** @see Cache.evict */
    override suspend fun evict() {
        memoryCache.evict()
        diskCache.evict()
    }

}
