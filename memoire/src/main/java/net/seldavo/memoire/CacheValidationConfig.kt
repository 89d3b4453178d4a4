/*
 * Decides whether an entry is valid from two ages, both measured against the system clock at the
 * moment of the check.
 */
package net.seldavo.memoire

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration

/**
 * An entry stays valid for [maxAgeAfterWrite] after it was written and [maxAgeAfterAccess] after
 * it was last read, both unlimited by default.
 */
class CacheValidationConfig(
    val maxAgeAfterWrite: Duration = Duration.INFINITE,
    val maxAgeAfterAccess: Duration = Duration.INFINITE,
) {
    fun isValid(createdAt: Instant, accessedAt: Instant): Boolean {
        val now = Clock.System.now()
        // Both comparisons are strict, so Duration.ZERO makes every entry invalid at once, while
        // INFINITE keeps any entry of finite age valid.
        return now - createdAt < maxAgeAfterWrite && now - accessedAt < maxAgeAfterAccess
    }
}
