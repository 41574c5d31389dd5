// Stand-in for Flutter's EventChannel (io.flutter:flutter_embedding): with no Dart side, listen() plays the Dart listener's part.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun endOfStream()
    }

    fun setStreamHandler(handler: StreamHandler?) {
        if (handler == null) messenger.streamHandlers.remove(name) else messenger.streamHandlers[name] = handler
    }

    /** What a Dart `receiveBroadcastStream().listen` does: the handler starts sending to [events]. */
    fun listen(arguments: Any?, events: EventSink) {
        messenger.streamHandlers[name]?.onListen(arguments, events)
    }

    fun cancel(arguments: Any?) {
        messenger.streamHandlers[name]?.onCancel(arguments)
    }
}
