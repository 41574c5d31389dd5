// Stand-in for Flutter's BinaryMessenger (io.flutter:flutter_embedding): no Dart side runs, so channels only keep their handlers.
package io.flutter.plugin.common

class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    internal val streamHandlers = HashMap<String, EventChannel.StreamHandler>()
}
