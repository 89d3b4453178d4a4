/*
 * Tests the disk cache through stringConfig over a JUnit temporary directory. Each call to cache()
 * builds a new instance over the same directory. A value written by one instance and read back by
 * another must therefore have passed through a file.
 */
package net.seldavo.memoire

import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.time.Duration

/** Files named by key holding the value as UTF-8. */
fun stringConfig(dir: Path) = diskCacheConfig<String, String, String>(
    dir.toOkioPath(), { it }, { it.readUtf8() }, { sink, value -> sink.writeUtf8(value) },
)

class DiskCacheTest {
    // JUnit fills this with a new, empty directory for each test.
    @TempDir
    lateinit var dir: Path

    private fun cache(validationConfig: CacheValidationConfig = CacheValidationConfig()) =
        diskCache(stringConfig(dir), validationConfig)

    @Test
    fun `values round-trip through files and survive a new instance`() = runBlocking {
        cache().put("a", "1")
        assertEquals("1", cache().get("a"))
    }

    @Test
    fun `removing a missing key answers false`() = runBlocking {
        assertFalse(cache().remove("a"))
    }

    @Test
    fun `expired files are removed by get and by evict`() = runBlocking {
        cache().put("a", "1")
        cache().put("b", "2")
        // A zero write age makes both files written above invalid for this instance.
        val expiring = cache(CacheValidationConfig(maxAgeAfterWrite = Duration.ZERO))
        assertNull(expiring.get("a"))
        assertFalse(dir.resolve("a").exists())
        // "b" was never read, so only evict can delete its file.
        expiring.evict()
        assertFalse(dir.resolve("b").exists())
    }
}
