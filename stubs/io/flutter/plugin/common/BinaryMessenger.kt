// Stand-in for Flutter's BinaryMessenger (io.flutter:flutter_embedding): no Dart VM runs, so the Dart side is whoever
// registers its handlers here (dartHandlers) and sends calls to the native handlers (send).
package io.flutter.plugin.common

class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    internal val streamHandlers = HashMap<String, EventChannel.StreamHandler>()

    /** The Dart side's handlers, by channel name: the calls the native side invokes reach them. */
    val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** A call from the Dart side to the native handler of the channel; none there answers notImplemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
