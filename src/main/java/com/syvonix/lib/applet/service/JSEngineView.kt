/*
 * Hosts the service-layer JavaScript engine inside a frame layout and passes script execution,
 * file reads, package loading and reset on to it. The engine kind is chosen once, while the view
 * is constructed. A J2V8 engine is used when the checker allows it: the debugger variant for
 * remote-debug apps whose debugger classes are present, the async variant otherwise. In every
 * other case a WebView engine is used. The engine is started in init and destroyed when the view
 * leaves the window.
 */
package com.syvonix.lib.applet.service

import android.annotation.SuppressLint
import android.webkit.ValueCallback
import android.widget.FrameLayout
import com.syvonix.lib.applet.external.debugger.RemoteDebugger
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.service.j2v8.J2V8AsyncEngine
import com.syvonix.lib.applet.service.j2v8.J2V8Checker
import com.syvonix.lib.applet.service.j2v8.J2V8DebuggerEngine
import com.syvonix.lib.applet.service.j2v8.J2V8Engine

@SuppressLint("ViewConstructor")
class JSEngineView(val host: Host) : FrameLayout(host.activity),
    JSBridgeSender {

    @get:JvmName("getJSEngine")
    val jsEngine: IJSEngine = when {
        // The engine setting from the runtime's package manager takes part in this check, so the
        // same app may get different engines under different settings.
        J2V8Checker.canUseJ2V8(host.activity, host.runtimeInfo().packageManager.engineSetting()) -> {
            if (host.finAppInfo.appType == "remoteDebug" && isDebuggerAvailable()) {
                FLog.d("AppService", "create J2V8DebuggerEngine")
                J2V8DebuggerEngine(this)
            } else {
                FLog.d("AppService", "create J2V8AsyncEngine")
                J2V8AsyncEngine(this)
            }
        }
        else -> {
            FLog.d("AppService", "create WebViewEngine")
            WebViewEngine(this)
        }
    }

    val isJ2V8Engine: Boolean
        get() = jsEngine is J2V8Engine

    var isServiceReady = false

    // The debugger engine is only usable when the remote debugger classes are present.
    private fun isDebuggerAvailable(): Boolean {
        // Touching the class and its VERSION field fails with a linkage error when the debugger
        // library is absent, and catching Throwable rather than Exception is what covers such
        // errors.
        return try {
            RemoteDebugger::class.java
            RemoteDebugger.VERSION
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so jsEngine already
     * exists here.
     */
    init {
        jsEngine.start()
    }


    override fun executeJavaScript(script: String, valueCallback: ValueCallback<String>?) {
        return jsEngine.executeJavaScript(script, valueCallback)
    }

    /** Tells the service's script an event with its JSON params (FinChatJSBridge.subscribeHandler). */
    fun notifyServiceSubscribeHandler(event: String, params: String) = host.sendToServiceJSBridge(event, params)

    /**
     * The controller's service status is reset right after the engine, so both start over
     * together.
     */
    fun resetEngine() {
        jsEngine.reset()
        host.controller().serviceStatus().reset()
    }

    /**
     * Only a WebView engine is stopped or released; for J2V8 engines these two calls do nothing.
     */
    fun stopWebViewEngine() {
        (jsEngine as? WebViewEngine)?.stop()
    }

    fun releaseWebViewEngine() {
        (jsEngine as? WebViewEngine)?.release()
    }

    /**
     * Start happens only in init, so once the engine is destroyed here a later re-attach does not
     * restart it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeAllViews()
        jsEngine.destroy();
    }

    fun readFile(path: String): String {
        return jsEngine.readFile(path)
    }

    fun loadPackages(packages: List<com.syvonix.lib.applet.rest.model.Package>, valueCallback: ValueCallback<String>) {
        jsEngine.loadPackages(packages, valueCallback)
    }
}
