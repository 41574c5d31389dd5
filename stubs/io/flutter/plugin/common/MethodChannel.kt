// Stand-in for Flutter's MethodChannel (io.flutter:flutter_embedding): with no Dart side, a call from here finds no handler there.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        callback?.notImplemented()
    }
}
