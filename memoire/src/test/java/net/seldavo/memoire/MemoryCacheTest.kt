/*
 * Tests MemoryCache through its public suspend API using two caches: one that never expires and
 * one whose entries are invalid as soon as they are checked. JUnit builds a new test instance for
 * each method, so both caches start empty in every test.
 */
package net.seldavo.memoire

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration

class MemoryCacheTest {
    private val cache = MemoryCache<String, String>(CacheValidationConfig())
    private val expiring = MemoryCache<String, String>(CacheValidationConfig(maxAgeAfterAccess = Duration.ZERO))

    @Test
    fun `entries are put, read and removed`() = runBlocking {
        cache.put("a", "1")
        assertEquals("1", cache.get("a"))
        assertTrue(cache.contains("a"))
        assertEquals("2", cache.putAndGet("b", "2"))
        assertTrue(cache.remove("a"))
        assertFalse(cache.remove("a"))
        assertEquals("2", cache.getAndRemove("b"))
        assertNull(cache.get("b"))
    }

    @Test
    fun `an expired entry is not returned and is removed`() = runBlocking {
        expiring.put("a", "1")
        assertNull(expiring.get("a"))
        // contains does not check validity, so false here shows that get removed the entry rather
        // than only hiding it.
        assertFalse(expiring.contains("a"))
    }

    @Test
    fun `removeIfInvalid answers false, true or null`() = runBlocking {
        cache.put("a", "1")
        expiring.put("a", "1")
        assertEquals(false, cache.removeIfInvalid("a"))
        assertEquals(true, expiring.removeIfInvalid("a"))
        // The entry is gone after the first call, so the second call answers null.
        assertNull(expiring.removeIfInvalid("a"))
    }

    @Test
    fun `evict keeps valid entries`() = runBlocking {
        cache.put("a", "1")
        expiring.put("a", "1")
        cache.evict()
        expiring.evict()
        assertTrue(cache.contains("a"))
        assertFalse(expiring.contains("a"))
    }
}
