/*
 * Records applet usage as JSON lines, one entry per applet and user. recordUse copies the applet's
 * id, last-used time and use count and passes them to put, which matches entries by keyOf.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.UsedApplet
import com.syvonix.lib.applet.modules.log.FLog

class UsedAppletStore(context: Context,
                      useCache: Boolean) : ListCacheStore<UsedApplet>(context, useCache) {
    /**
     * Malformed JSON is logged and yields null instead of throwing.
     */
    private fun convert2SingleModel(content: String): UsedApplet? {
        var r: UsedApplet? = null
        try {
            r = gson.fromJson(content, UsedApplet::class.java)
        } catch (e: Exception) {
            FLog.e("UsedAppletStore", "convert2SingleModel:$content", e)
        }
        return r
    }

    fun recordUse(applet: FinApplet, userId: String) {
        put(UsedApplet(applet.id, applet.timeLastUsed, applet.numberUsed, userId))
    }

    /**
     * A null userId adds nothing to the key, e.g. id "a1" with user "u" gives "a1u", and with no
     * user just "a1".
     */
    override fun keyOf(entity: UsedApplet): String = "${entity.id}${entity.userId ?: ""}"

    override fun fromLine(content: String): UsedApplet? = convert2SingleModel(content)

    override fun getStorePath() = "/usedapplet"

}
