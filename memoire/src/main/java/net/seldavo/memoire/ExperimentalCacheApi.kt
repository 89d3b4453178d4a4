package net.seldavo.memoire

/**
 * Marks cache API that may still change; callers must opt in.
 */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalCacheApi
