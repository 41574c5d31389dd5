package cache

import java.io.File

/** Where and how much the story cache keeps: sizes in kilobytes for memory, bytes for disk. */
class CacheConfig(val diskDirectory: File, val diskCacheSize: Long, val maxMemory: Long, val minCacheSize: Long)
