/*
 * Exposes canvas lookup and typed-array building to JavaScript through @JavascriptInterface
 * methods. obtain keeps one instance per applet id under the cache's own lock. It returns the
 * cached one only while that instance belongs to the same activity; otherwise a new instance
 * replaces it. Each instance keeps its activity, which Canvas uses to reach the canvas manager.
 */
package com.syvonix.lib.applet.service

import android.webkit.JavascriptInterface
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.canvas.FinCanvasManager
import com.syvonix.lib.applet.page.components.canvas.ICanvas
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.DoubleBuffer
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.LongBuffer
import java.nio.ShortBuffer

class NativeGlobal private constructor(private val activity: FinAppHomeActivity) {

    companion object {
        private const val TAG = "NativeGlobal"

        /**
         * Entries are replaced but never removed here, so a cached instance holds its activity
         * until its appId is obtained again.
         */
        private val nativeGlobalCache = HashMap<String, NativeGlobal>()

        /** The activity's one for the applet [appId]: made again where the applet runs in another activity. */
        @JvmStatic
        fun obtain(activity: FinAppHomeActivity, appId: String): NativeGlobal = synchronized(nativeGlobalCache) {
            // The check is by identity, so an instance cached for an earlier activity is dropped
            // and a fresh one is stored.
            nativeGlobalCache[appId]?.takeIf { it.activity === activity }
                ?: NativeGlobal(activity).also { nativeGlobalCache[appId] = it }
        }
    }

    @JavascriptInterface
    fun Canvas(canvasId: String): ICanvas {
        FLog.d(TAG, "Canvas create")
        // The cast fails at runtime if the manager returns something that is not an ICanvas.
        return FinCanvasManager.getInstance(activity).getCanvas(canvasId) as ICanvas
    }

    @JavascriptInterface
    fun createArrayBuffer(type: String, data: DoubleArray): Buffer {
        // Every input arrives as a double and is narrowed to the element type. For example, 300.0
        // for Uint8Array becomes the byte 44, and -1.5 for Int32Array becomes -1. Unsigned types
        // reuse signed buffers, so only the bit pattern is kept. Float64Array wraps the given
        // array itself, and any unknown type throws.
        return when (type) {
            "BigInt64Array", "BigUint64Array" -> LongBuffer.wrap(data.mapIndexed { index, d -> d.toLong() }.toLongArray())
            "Uint32Array", "Int32Array"       -> IntBuffer.wrap(data.mapIndexed { index, d -> d.toLong().toInt() }.toIntArray())
            "Uint16Array", "Int16Array"       -> ShortBuffer.wrap(data.mapIndexed { index, d -> d.toInt().toShort() }.toShortArray())
            "Uint8Array", "Uint8ClampedArray", "Int8Array" -> ByteBuffer.wrap(data.mapIndexed { index, d -> d.toInt().toByte() }.toByteArray())
            "Float32Array"                    -> FloatBuffer.wrap(data.mapIndexed { index, d -> d.toFloat() }.toFloatArray())
            "Float64Array"                    -> DoubleBuffer.wrap(data)
            else                              -> throw IllegalArgumentException("Unsupported argument type($type)")
        }
    }

    @JavascriptInterface
    fun helloWorld() {
        FLog.d(TAG, "helloWorld")
    }
}
