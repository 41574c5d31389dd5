/*
 * Lazily builds one memory cache and one disk cache per manager using double-checked locking: each
 * volatile field is read without a lock, then rechecked under its own lock object, so concurrent
 * first calls construct only one instance and the two caches never block each other. Disk settings
 * come straight from config.
 */
package cache

import com.clevertap.android.sdk.ILogger
import storage.DiskCache
import cache.MemoryCache
import kotlin.math.max

/**
 * Lazily creates the memory and disk caches.
 */
class StoryCacheManager(
    private val config: CacheConfig,
    private val logger: ILogger?
) : CacheProvider {

    @Volatile
    private var memoryCache: MemoryCache? = null
    @Volatile
    private var diskCache: DiskCache? = null

    private val memoryLock = Any()
    private val diskLock = Any()

    override fun getMemoryCache(): MemoryCache {
        if (memoryCache == null) {
            synchronized(memoryLock) {
                if (memoryCache == null) {
                    memoryCache = MemoryCache(computeMemoryCacheSize())
                }
            }
        }
        return memoryCache!!
    }

    override fun getDiskCache(): DiskCache {
        if (diskCache == null) {
            synchronized(diskLock) {
                if (diskCache == null) {
                    diskCache = DiskCache(config.diskDirectory, config.diskCacheSize.toInt(), logger)
                }
            }
        }
        return diskCache!!
    }

    private fun computeMemoryCacheSize(): Int {
        // The larger of the two config values wins, so maxMemory 4096 and minCacheSize 20480 give
        // 20480.
        val size = max(config.maxMemory, config.minCacheSize).toInt()
        logger?.verbose(" File cache:: max-mem/1024 = ${config.maxMemory}, minCacheSize = ${config.minCacheSize}, selected = $size")
        return size
    }
}
