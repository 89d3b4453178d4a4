/*
 * Drives a MemoryDiskCache over the directory named by the first argument, with keys used
 * unchanged and values read and written as UTF-8 text.
 */
package net.seldavo.memoire

import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toPath

/**
 * Example caller: over the cache directory given first, puts each `key=value` argument and prints
 * what each `key` argument gets, in order.
 */
fun main(args: Array<String>) = runBlocking {
    val cache = MemoryDiskCache<String, String, String>(
        diskCacheConfig(args[0].toPath(), { it }, { it.readUtf8() }, { sink, value -> sink.writeUtf8(value) }),
        CacheValidationConfig(),
    )
    for (arg in args.drop(1)) {
        val key = arg.substringBefore('=')
        // Splitting is at the first '=', so "a=b=c" stores "b=c" under "a"; an argument without
        // '=' is a lookup.
        if ('=' in arg) cache.put(key, arg.substringAfter('=')) else println("$key: ${cache.get(key) ?: "(missing)"}")
    }
}
