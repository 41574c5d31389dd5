package com.syvonix.lib.applet.service.j2v8

import android.util.SparseArray
import android.webkit.ValueCallback
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.JavaVoidCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.service.IJSEngine
import com.syvonix.lib.applet.service.JSEngineView
import com.syvonix.lib.applet.service.ServiceBridge
import com.syvonix.lib.applet.service.packageServiceScripts
import com.syvonix.lib.applet.service.readAppletFile
import com.syvonix.lib.applet.service.j2v8.thread.V8Dispatcher
import com.syvonix.lib.applet.service.j2v8.timer.ScheduledTask
import com.syvonix.lib.applet.service.j2v8.timer.TimerManager
import org.json.JSONObject

/**
 * The service in a J2V8 runtime, all of whose work runs through [dispatcher]: the bridge (`FinChatJSCore`) and the
 * timers the script has in a web view (`setTimeout`, `setInterval` and their clears) are added to its globals.
 */
abstract class J2V8Engine(protected val engineView: JSEngineView, protected val dispatcher: V8Dispatcher) : IJSEngine {

    protected val host = engineView.host

    @Volatile
    protected var v8: V8? = null

    @Volatile
    private var destroyed = false

    private val bridge = ServiceBridge(engineView)
    private val timers = TimerManager()
    private val timerFunctions = SparseArray<V8Function>()
    private var lastTimerId = 0

    /** The buffer camera frames are handed to the script in; it only grows. */
    protected var frameBuffer: V8ArrayBuffer? = null

    override fun start() {
        dispatcher.start()
        createRuntime()
    }

    private fun createRuntime() = dispatcher.post {
        val runtime = V8.createV8Runtime("window")
        dispatcher.attach(runtime)
        v8 = runtime
        addGlobals(runtime)
        onRuntimeCreated(runtime)
        host.activity.runOnUiThread { host.controller().serviceStatus().ready() }
    }

    /** The runtime is made and holds the SDK's globals. */
    protected open fun onRuntimeCreated(runtime: V8) {}

    private fun addGlobals(runtime: V8) {
        val core = V8Object(runtime)
        core.registerJavaMethod(JavaVoidCallback { _, args ->
            bridge.invokeHandler(args.get(0).toString(), args.get(1)?.toString(), args.get(2).toString())
        }, "invokeHandler")
        core.registerJavaMethod(JavaVoidCallback { _, args ->
            bridge.publishHandler(args.get(0).toString(), args.get(1)?.toString(), args.get(2)?.toString())
        }, "publishHandler")
        runtime.add(ServiceBridge.NAME, core)
        core.release()
        runtime.registerJavaMethod(JavaCallback { _, args -> schedule(args, false) }, "setTimeout")
        runtime.registerJavaMethod(JavaCallback { _, args -> schedule(args, true) }, "setInterval")
        runtime.registerJavaMethod(JavaVoidCallback { _, args -> clearTimer(args) }, "clearTimeout")
        runtime.registerJavaMethod(JavaVoidCallback { _, args -> clearTimer(args) }, "clearInterval")
    }

    private fun schedule(args: V8Array, repeat: Boolean): Int {
        val function = args.get(0) as? V8Function ?: return 0
        val delay = ((if (args.length() > 1) args.get(1) else null) as? Number)?.toLong()?.coerceAtLeast(0) ?: 0
        val id = ++lastTimerId
        timerFunctions.put(id, function)
        val task = ScheduledTask(id, if (repeat) INTERVAL else TIMEOUT, delay, delay.coerceAtLeast(1), ::fire)
        if (repeat) timers.scheduleRepeating(task) else timers.scheduleOnce(task)
        return id
    }

    private fun fire(task: ScheduledTask) = dispatcher.post {
        val runtime = v8 ?: return@post
        val function = timerFunctions[task.id] ?: return@post
        try {
            (function.call(runtime, null) as? V8Value)?.release()
        } catch (e: Exception) {
            FLog.e(TAG, "timer ${task.id}", e)
        }
        if (task.kind == TIMEOUT) cancelTimer(task.id)
    }

    private fun clearTimer(args: V8Array) {
        (args.get(0) as? Number)?.let { cancelTimer(it.toInt()) }
    }

    private fun cancelTimer(id: Int) {
        timers.cancelTask(id)
        timerFunctions[id]?.release()
        timerFunctions.remove(id)
    }

    override fun executeJavaScript(script: String, valueCallback: ValueCallback<String>?) = dispatcher.post {
        val value = try {
            when (val result = v8?.executeScript(script)) {
                is V8Value -> null.also { result.release() }
                is String -> JSONObject.quote(result)
                else -> result?.toString()
            }
        } catch (e: Exception) {
            FLog.e(TAG, "executeJavaScript", e)
            null
        }
        valueCallback?.let { host.activity.runOnUiThread { it.onReceiveValue(value ?: "null") } }
    }

    /** Makes room for frames of [size] bytes; a smaller frame than the buffer holds needs none. */
    fun reserveFrameBuffer(size: Int) = dispatcher.post {
        val runtime = v8 ?: return@post
        if ((frameBuffer?.capacity() ?: 0) >= size) return@post
        frameBuffer?.release()
        frameBuffer = V8ArrayBuffer(runtime, size)
    }

    override fun readFile(path: String): String = readAppletFile(host, path)

    override fun loadPackages(packages: List<Package>, valueCallback: ValueCallback<String>) {
        packageServiceScripts(packages).forEach { executeJavaScript(readFile(it), null) }
        executeJavaScript("true", valueCallback)
    }

    override fun reset() {
        dispatcher.post { clearRuntime() }
        createRuntime()
    }

    override fun release() {
        dispatcher.post { clearRuntime() }
    }

    override fun destroy() {
        destroyed = true
        timers.cancelAll()
        dispatcher.post { clearRuntime() }
        dispatcher.release()
    }

    private fun clearRuntime() {
        while (timerFunctions.size() > 0) cancelTimer(timerFunctions.keyAt(0))
        frameBuffer?.release()
        frameBuffer = null
        v8?.takeIf { !it.isReleased }?.release(false)
        v8 = null
    }

    override fun needsRecreate(): Boolean = destroyed

    override fun doOnReady(action: () -> Unit) = host.controller().serviceStatus().doOnReady(action)

    override fun isAttachedToPage(): Boolean = engineView.parent != null

    companion object {
        private const val TAG = "J2V8Engine"
        private const val TIMEOUT = 0
        private const val INTERVAL = 1
    }
}
