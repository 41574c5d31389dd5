/*
 * Puts a memory map in front of FileStore that is filled on reads and saves and emptied on removal
 * and clear. With the cache switch off, reads and saves go straight to the file store.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import java.util.Collections
import java.util.HashMap

abstract class MemoryCacheStore<T>(context: Context, private val cacheEnabled: Boolean = true) :
    FileStore<T>(context) {

    private val memoryCache: MutableMap<String, T> = Collections.synchronizedMap(HashMap<String, T>())

    /**
     * This builds a memory key, not a file path: the id alone, or suffix_id. Id 42 with suffix v
     * becomes v_42, while its file is <store>/v/42.
     */
    private fun buildPath(id: String, suffix: String?) = if (suffix.isNullOrBlank()) {
        id
    } else {
        "${suffix}_$id"
    }

    @Synchronized
    open fun fetch(id: String, suffix: String?, reload: Boolean): T? {
        // With reload set, it always reads the file and refreshes the entry, keeping the old entry
        // if the file is missing. Otherwise it delegates to findById, which looks up by id alone.
        return if (reload) {
            super.loadEntity(id, suffix)?.also {
                memoryCache[buildPath(id, suffix)] = it
            }
        } else
            findById(id)
    }

    @Synchronized
    override fun loadEntity(id: String, suffix: String?): T? {
        if (!cacheEnabled) {
            return super.loadEntity(id, suffix)
        }
        // Misses are not cached, so an absent entity is looked for on disk again each time.
        return memoryCache[buildPath(id, suffix)]
            ?: super.loadEntity(id, suffix)
                ?.also {
                    memoryCache[buildPath(id, suffix)] = it
                }
    }

    @Synchronized
    override fun findById(id: String): T? {
        if (!cacheEnabled) {
            return super.findById(id)
        }
        return memoryCache[id] ?: super.findById(id)?.also {
            memoryCache[id] = it
        }

    }

    @Synchronized
    override fun save(entity: T) {
        if (cacheEnabled)
            memoryCache[buildPath(getEntityId(entity), getFileSuffix(entity))] = entity
        super.save(entity)
    }

    @Synchronized
    override fun clear() {
        memoryCache.clear()
        super.clear()
    }

    @Synchronized
    override fun getAll(): List<T>? {
        return super.getAll()

    }

    @Synchronized
    override fun removeById(id: String) {
        val it = memoryCache.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next.key.contains(id)) {
                it.remove()
            }
        }
        super.removeById(id)
    }
}
