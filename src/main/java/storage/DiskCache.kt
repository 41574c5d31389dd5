/*
 * Wraps Glide's DiskLruCache with one value per entry. Raw bytes are stored under a SHA-256 hex
 * name derived from each key.
 */
package storage

import com.bumptech.glide.disklrucache.DiskLruCache
import com.clevertap.android.sdk.ILogger
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/** The stories' files on disk in [directory], up to [maxSizeBytes]; the least recently used go first. */
class DiskCache(directory: File, maxSizeBytes: Int, private val logger: ILogger?) {
    private val cache = DiskLruCache.open(directory, 1, 1, maxSizeBytes.toLong())

    fun put(key: String, bytes: ByteArray) {
        var editor: DiskLruCache.Editor? = null
        try {
            // edit returns null while another edit of the same entry is open, and the write is
            // then dropped.
            editor = cache.edit(name(key)) ?: return
            editor.getFile(0).writeBytes(bytes)
            editor.commit()
            cache.flush()
        } catch (e: IOException) {
            logger?.verbose("File cache:: could not keep $key: $e")
        } finally {
            // Runs on every exit path, so a failed or skipped write releases the entry instead of
            // leaving it locked.
            editor?.abortUnlessCommitted()
        }
    }

    fun get(key: String): ByteArray? = cache.get(name(key))?.getFile(0)?.readBytes()

    /**
     * Hashing turns any key into 64 lowercase hex characters, which is a valid entry name for
     * DiskLruCache.
     */
    private fun name(key: String) = MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
}
