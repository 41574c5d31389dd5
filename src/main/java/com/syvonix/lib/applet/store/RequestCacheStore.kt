/*
 * Caches request results per cache id under a folder chosen by the directory argument, optionally
 * also in memory.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.RequestCache

class RequestCacheStore(
    private val directory: String,
    context: Context,
    useCache: Boolean
) : MemoryCacheStore<RequestCache>(context, useCache) {

    /**
     * findById, removeById and getEntityId all pass through createId, so callers use the raw cache
     * id and still match the saved file and memory keys.
     */
    override fun removeById(id: String) {
        super.removeById(RequestCache.createId(id))
    }

    override fun getEntityId(entity: RequestCache): String {
        return RequestCache.createId(entity.cacheId)
    }

    override fun getStorePath(): String {
        return "/requestcache/$directory"
    }

    override fun findById(id: String): RequestCache? {
        return super.findById(RequestCache.createId(id))
    }

    override fun parseEntity(content: String): RequestCache? {
        return gson.fromJson(content, RequestCache::class.java)
    }

}
