/*
 * Stores cache entries as files in the configured directory, one file per key, with the path built
 * from the key by the config. Puts take P and write it through the config's serializer, while
 * reads return V through its deserializer. An entry's validity is judged from the file's
 * modification and access times.
 */
package net.seldavo.memoire

import kotlinx.datetime.Instant
import okio.FileSystem
import okio.Path
import okio.buffer
import java.io.FileNotFoundException
import java.io.IOException

@ExperimentalCacheApi
class DiskCache<K : Any, V : Any, P : Any> internal constructor(
    val config: DiskCacheConfig<K, V, P>,
    validationConfig: CacheValidationConfig,
) : SyncCache<K, Path, V, P>(validationConfig) {
    private val fileSystem = config.fileSystem

    init {
        // Runs before any entry is written; an existing directory is accepted.
        fileSystem.createDirectories(config.directory)
    }

    override val K.internal: Path
        get() = config.pathFromKey(this)

    /**
     * A missing file or any other I/O failure gives null instead of throwing.
     */
    override fun internalGet(key: Path) = try {
        fileSystem.source(key).buffer().use { config.deserializer(it) }
    } catch (exc: IOException) {
        null
    }

    override fun internalContains(key: Path) = fileSystem.exists(key)

    override fun internalPut(key: Path, value: P) {
        fileSystem.sink(key).buffer().use { config.serializer(it, value) }
    }

    /**
     * The returned value is what the deserializer reads back, of type V, not the P that was put.
     */
    override fun internalPutAndGet(key: Path, value: P): V? {
        internalPut(key, value)
        return internalGet(key)
    }

    /**
     * Only a missing file gives false; other I/O errors still propagate.
     */
    override fun internalRemove(key: Path) = try {
        fileSystem.delete(key, mustExist = true)
        true
    } catch (notFound: FileNotFoundException) {
        false
    }

    override fun internalGetAndRemove(key: Path): V? {
        val value = internalGet(key)
        internalRemove(key)
        return value
    }

    /**
     * Gives null when no file exists; a missing modification or access time counts as invalid.
     */
    override fun internalIsInvalid(key: Path): Boolean? {
        return if (fileSystem.exists(key)) {
            val metadata = fileSystem.metadata(key)
            val createdAtMillis = metadata.lastModifiedAtMillis
            if (createdAtMillis != null) {
                val createdAt = Instant.fromEpochMilliseconds(createdAtMillis)
                val accessedAtMillis = metadata.lastAccessedAtMillis
                if (accessedAtMillis != null) {
                    val accessedAt = Instant.fromEpochMilliseconds(accessedAtMillis)
                    !validationConfig.isValid(createdAt, accessedAt)
                } else true
            } else true
        } else null
    }

    override fun internalEvict() {
        // Every file listed in the directory is checked, including ones this cache did not write.
        fileSystem.list(config.directory).forEach(::internalRemoveIfInvalid)
    }
}

/**
 * Creates a [DiskCache] over [config]'s directory; entries stay valid as [validationConfig] says.
 */
@ExperimentalCacheApi
fun <K : Any, V : Any, P : Any> diskCache(
    config: DiskCacheConfig<K, V, P>,
    validationConfig: CacheValidationConfig = CacheValidationConfig(),
) = DiskCache(config, validationConfig)
