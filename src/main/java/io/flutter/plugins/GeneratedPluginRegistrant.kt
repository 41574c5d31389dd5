package io.flutter.plugins

import flutter.miniapps.MiniappsPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * The Flutter plugins of this app, added to each engine the host activity configures.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(com.syvonix.finclip.sdk.finclipsdk.FinclipsdkPlugin())
        flutterEngine.plugins.add(com.syvonix.finclip.sdk.plugin.finclipsdk.FinclipsdkPlugin())
        flutterEngine.plugins.add(MiniappsPlugin())
    }
}
