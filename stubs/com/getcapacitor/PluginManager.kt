// Stand-in for Capacitor's PluginManager (com.capacitorjs:core); a: the plugin classes named in assets/capacitor.plugins.json.
package com.getcapacitor

import android.content.res.AssetManager
import org.json.JSONArray

class PluginManager(private val assets: AssetManager) {
    @Throws(PluginLoadException::class)
    fun a(): List<Class<*>> = try {
        val list = JSONArray(assets.open("capacitor.plugins.json").bufferedReader().use { it.readText() })
        (0 until list.length()).map { Class.forName(list.getJSONObject(it).getString("classpath")) }
    } catch (e: Exception) {
        throw PluginLoadException("Could not load the plugins", e)
    }
}
