/*
 * Stores rendering cache records as one file per id with no memory layer, so each lookup reads and
 * decodes the file again.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.RenderingCache

class RenderingCacheStore(context: Context) : FileStore<RenderingCache>(context) {

    override fun getEntityId(entity: RenderingCache): String {
        return entity.id
    }

    override fun getStorePath(): String {
        return "/renderingcache"

    }

    override fun parseEntity(content: String): RenderingCache? {
        return gson.fromJson(content, RenderingCache::class.java)
    }

}
