// Stand-in for Capacitor's CapConfig (com.capacitorjs:core): the app's URL, from server.url; B sets the path and query loaded under it.
package com.getcapacitor

import android.content.res.AssetManager
import org.json.JSONObject

class CapConfig(assets: AssetManager?, config: JSONObject) {
    internal val serverUrl: String = config.optJSONObject("server")?.optString("url", "").orEmpty().ifEmpty { "http://localhost" }
    internal var startPath = ""

    fun B(startPath: String) {
        this.startPath = startPath
    }
}
