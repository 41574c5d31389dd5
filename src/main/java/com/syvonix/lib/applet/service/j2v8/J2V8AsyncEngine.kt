package com.syvonix.lib.applet.service.j2v8

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.syvonix.lib.applet.service.JSEngineView
import com.syvonix.lib.applet.service.j2v8.thread.V8HandlerThread

/** The J2V8 service on a thread of its own; camera frames reach its script as an ArrayBuffer. */
open class J2V8AsyncEngine(engineView: JSEngineView) : J2V8Engine(engineView, V8HandlerThread()) {

    /**
     * Hands a frame to the script: `FinChatJSBridge.subscribeHandler("<name>FrameListener", {width, height, data})`,
     * data the reserved buffer holding the frame.
     */
    fun sendArrayBuffer(name: String, frame: ByteArray, width: Int, height: Int) = dispatcher.post {
        val runtime = v8 ?: return@post
        val buffer = frameBuffer?.takeIf { it.capacity() >= frame.size } ?: return@post
        buffer.clear()
        buffer.put(frame)
        val params = V8Object(runtime).add("width", width).add("height", height).add("data", buffer)
        val args = V8Array(runtime).push("${name}FrameListener").push(params)
        val jsBridge = runtime.getObject("FinChatJSBridge")
        try {
            jsBridge.executeVoidFunction("subscribeHandler", args)
        } finally {
            jsBridge.release()
            args.release()
            params.release()
        }
    }

    fun releaseFrameBuffer() = dispatcher.post {
        frameBuffer?.release()
        frameBuffer = null
    }
}
