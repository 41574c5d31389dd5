// Stand-in for Flutter's FlutterEngine (io.flutter:flutter_embedding): no Dart VM; holds the plugins, the messenger and the platform views.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(dartExecutor.binaryMessenger))
    val platformViewsController = PlatformViewsController()
}
