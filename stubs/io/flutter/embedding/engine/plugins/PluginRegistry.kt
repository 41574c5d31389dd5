// Stand-in for Flutter's engine PluginRegistry (io.flutter:flutter_embedding).
package io.flutter.embedding.engine.plugins

class PluginRegistry internal constructor(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

    fun add(plugin: FlutterPlugin) {
        // A repeated plugin class is replaced and attached again here, while Flutter's engine
        // skips a class already added.
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
    }

    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]
}
