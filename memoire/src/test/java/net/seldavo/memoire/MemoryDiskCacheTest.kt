/*
 * Tests MemoryDiskCache with the string disk config over a temporary directory and checks that
 * memory and disk act as two layers. A fresh instance finds values on disk, later reads are served
 * from memory, and removals reach both layers.
 */
package net.seldavo.memoire

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.deleteExisting
import kotlin.io.path.exists
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Duration

class MemoryDiskCacheTest {
    @TempDir
    lateinit var dir: Path

    private fun cache(validationConfig: CacheValidationConfig = CacheValidationConfig()) =
        MemoryDiskCache(stringConfig(dir), validationConfig)

    @Test
    fun `get falls back to disk and refills memory`() = runBlocking {
        cache().put("a", "1")
        val cache = cache()
        assertEquals("1", cache.get("a"))
        dir.resolve("a").deleteExisting()
        // The file is gone, so this value must come from the memory filled by the previous get.
        assertEquals("1", cache.get("a"))
        assertTrue(cache.remove("a"))
    }

    @Test
    fun `getAndRemove clears both layers`() = runBlocking {
        val cache = cache()
        cache.put("a", "1")
        assertEquals("1", cache.getAndRemove("a"))
        assertFalse(cache.contains("a"))
    }

    @Test
    fun `removeIfInvalid answers true when only the disk held an invalid entry`() = runBlocking {
        cache().put("a", "1")
        // The fresh instance has nothing in memory, so the true answer comes from the expired
        // file, which the next line shows deleted.
        assertEquals(true, cache(CacheValidationConfig(maxAgeAfterWrite = Duration.ZERO)).removeIfInvalid("a"))
        assertFalse(dir.resolve("a").exists())
    }
}
