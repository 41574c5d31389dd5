/*
 * Stores one background fetch record per fetch type under a folder chosen by the directory
 * argument, optionally also cached in memory.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.BackgroundFetchData

class BackgroundFetchStore(
    private val directory: String,
    context: Context,
    useCache: Boolean
) : MemoryCacheStore<BackgroundFetchData>(context, useCache) {

    override fun getEntityId(entity: BackgroundFetchData): String {
        return BackgroundFetchData.createId(entity.fetchType)
    }

    override fun getStorePath(): String {
        return "/backgroundfetch/$directory"
    }

    /**
     * Callers pass the raw fetch type; it goes through the same createId as getEntityId, so
     * lookups match saved records.
     */
    override fun findById(id: String): BackgroundFetchData? {
        return super.findById(BackgroundFetchData.createId(id))
    }

    override fun parseEntity(content: String): BackgroundFetchData? {
        return gson.fromJson(content, BackgroundFetchData::class.java)
    }

}
