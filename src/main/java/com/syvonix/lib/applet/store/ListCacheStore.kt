/*
 * Adds an optional in-memory copy of the whole list to a list-based file store. Writes that change
 * the list either replace that copy or drop it, so the next read reloads from disk.
 */
package com.syvonix.lib.applet.store

import android.content.Context

abstract class ListCacheStore<T> constructor(context: Context, private val useCache: Boolean = true) : FileStore2<T>(context) {

    private var cachedList: List<T>? = null

    @Synchronized
    override fun clear() {
        cachedList = null
        super.clear()
    }

    @Synchronized
    override fun removeById(id: String) {
        cachedList = null
        super.removeById(id)
    }

    @Synchronized
    override fun saveAll(entity: List<T>) {
        if(useCache) {
            cachedList = entity
        }
        super.saveAll(entity)
    }

    @Synchronized
    override fun append2(entity: T) {
        // The cached list lacks the appended entity, so the next readList goes back to disk.
        cachedList = null
        super.append2(entity)
    }

    @Synchronized
    override fun readList(id: String): List<T>? {
        if (useCache) {
            // A null read leaves the cache empty, so the disk is tried again on the next call.
            return cachedList ?: super.readList(id).also { cachedList = it }
        }
        return super.readList(id)
    }
}
