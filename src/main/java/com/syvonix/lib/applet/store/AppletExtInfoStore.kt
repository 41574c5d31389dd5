/*
 * Persists applet extension info records as one file per entity id under the extension info store
 * folder, and uses the background flag as the memory cache switch.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.FinAppletExtInfo

class AppletExtInfoStore(
    context: Context,
    background: Boolean
) : MemoryCacheStore<FinAppletExtInfo>(context, background) {

    override fun getEntityId(entity: FinAppletExtInfo): String {
        return entity.id
    }

    override fun getStorePath(): String {
        return "/finclipExtInfo"
    }

    override fun parseEntity(content: String): FinAppletExtInfo? {
        return gson.fromJson(content, FinAppletExtInfo::class.java)
    }

}
