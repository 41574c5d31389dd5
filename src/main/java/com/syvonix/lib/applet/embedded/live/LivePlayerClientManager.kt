/*
 * Keeps one LivePlayerEmbeddedClient per native view id, taken from the JSON in the "data" param.
 * getOrCreateClient returns the stored client for that id or builds and stores a new one. It
 * returns null when the JSON is missing, fails to parse or parses to null.
 */
package com.syvonix.lib.applet.embedded.live

import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.page.PageCore
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget

class LivePlayerClientManager {

    private val clientsMap: HashMap<String,
            LivePlayerEmbeddedClient> by lazy {
        HashMap<String, LivePlayerEmbeddedClient>()
    }

    fun getOrCreateClient(pageCore: PageCore,
                          params: Map<String, String>,
                          widget: IEmbeddedWidget): LivePlayerEmbeddedClient? {
        val createNativeViewParams = try {
            gSon.fromJson(params["data"], ShowNativeViewParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        val nativeViewId = (createNativeViewParams ?: return null).nativeViewId
        // On a repeat id, the first client is returned and the new pageCore, params and widget are
        // not used.
        return clientsMap[nativeViewId] ?: LivePlayerEmbeddedClient(pageCore, params, widget).also {
            clientsMap[nativeViewId] = it
        }
    }

}
