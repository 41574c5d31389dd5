/*
 * Stores one privacy setting per app id as a file in the privacy setting folder, with memory
 * caching on through the default cache switch.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.rest.model.PrivacySetting

class PrivacySettingStore(context: Context) : MemoryCacheStore<PrivacySetting>(context) {
    override fun getEntityId(entity: PrivacySetting): String {
        return entity.appId
    }

    override fun getStorePath(): String {
        return "/privacysetting"
    }

    override fun parseEntity(content: String): PrivacySetting? {
        return gson.fromJson(content, PrivacySetting::class.java)
    }
}
