package cache

import android.util.LruCache

/** The stories' files kept in memory, up to [maxSizeKb] kilobytes; the least recently used go first. */
class MemoryCache(maxSizeKb: Int) : LruCache<String, ByteArray>(maxSizeKb) {
    override fun sizeOf(key: String, value: ByteArray) = maxOf(1, value.size / 1024)
}
