package net.seldavo.memoire

import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path

/**
 * A config for a [DiskCache].
 * * K is the key type, V the type of the values read from the cache and P the type of the values put into it.
 * * With [fileSystem], you are able to specify the [FileSystem] the cache will use.
 *   See [here](https://square.github.io/okio/using_the_filesystem/) for more information.
 * * [directory] contains all cached files of the cache. Make sure this directory only contains files
 *   which are only used in this [DiskCache] in order to avoid data corruption.
 * * With [keyToFileName], you can specify the file name used for a key.
 * * With [serializer], you can specify how the value will be serialized.
 * * With [deserializer], you can specify how the value will be deserialized.
 */
@ExperimentalCacheApi
class DiskCacheConfig<K : Any, V : Any, P : Any> internal constructor(
    val fileSystem: FileSystem,
    val directory: Path,
    val keyToFileName: (K) -> String,
    internal val deserializer: (BufferedSource) -> V,
    internal val serializer: (BufferedSink, P) -> Unit,
) {
    /**
     * The same key must always give the same file name, or its entry cannot be found again; keys
     * sharing a file name share one file and overwrite each other.
     */
    fun pathFromKey(key: K): Path {
        return directory / keyToFileName(key)
    }
}

/**
 * Creates a [DiskCacheConfig] on [fileSystem], the system's by default.
 */
@ExperimentalCacheApi
fun <K : Any, V : Any, P : Any> diskCacheConfig(
    directory: Path,
    keyToFileName: (K) -> String,
    deserializer: (BufferedSource) -> V,
    serializer: (BufferedSink, P) -> Unit,
    fileSystem: FileSystem = FileSystem.SYSTEM,
) = DiskCacheConfig(fileSystem, directory, keyToFileName, deserializer, serializer)
