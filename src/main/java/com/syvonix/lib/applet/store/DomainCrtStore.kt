/*
 * Keeps domain certificate entries as one list per organisation folder, keyed by domain, with the
 * list cached in memory by default.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.DomainCrt

class DomainCrtStore(context: Context, private val organId: String) : ListCacheStore<DomainCrt>(context) {
    override fun keyOf(entity: DomainCrt): String {
        return entity.domain
    }

    override fun getStorePath(): String {
        return "/domaincrt/$organId"
    }

    override fun fromLine(content: String): DomainCrt? {
        return gson.fromJson(content, DomainCrt::class.java)
    }
}
