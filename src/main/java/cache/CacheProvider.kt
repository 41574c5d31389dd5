/*
 * The story cache's two stores, in memory and on disk.
 */
package cache

import storage.DiskCache

interface CacheProvider {
    fun getMemoryCache(): MemoryCache
    fun getDiskCache(): DiskCache
}
