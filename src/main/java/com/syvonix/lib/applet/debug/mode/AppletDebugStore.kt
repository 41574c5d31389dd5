/*
 * Stores and reads one applet's debug flag in the ext-info store from StoreManager, keyed by the
 * appId given at construction.
 */
package com.syvonix.lib.applet.debug.mode

import android.app.Application
import android.content.Context

import com.syvonix.lib.applet.store.AppletExtInfoStore
import com.syvonix.lib.applet.store.StoreManager
import com.syvonix.lib.applet.db.entity.FinAppletExtInfo

internal class AppletDebugStore(context: Context, private val appId: String) {

    private val database = StoreManager.getOrCreate(context.applicationContext as Application)

    private val storage: AppletExtInfoStore
        get() = database.appletExtInfoStore

    fun setDebugEnabled(enabled: Boolean) {
        val existedInfo = storage.findById(appId)
        if (existedInfo == null) {
            val info = FinAppletExtInfo(appId, enabled)
            storage.save(info)
        } else {
            // Saves only when the flag changes, so repeating the same value writes nothing.
            if (existedInfo.enableDebug != enabled) {
                existedInfo.enableDebug = enabled
                storage.save(existedInfo)
            }
        }
    }

    fun isDebugEnabled(): Boolean {
        // An applet with no stored record counts as disabled.
        return storage.findById(appId)?.enableDebug ?: false
    }


}
