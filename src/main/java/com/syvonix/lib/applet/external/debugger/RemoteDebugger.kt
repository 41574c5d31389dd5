package com.syvonix.lib.applet.external.debugger

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.inspector.V8Inspector
import com.eclipsesource.v8.inspector.V8InspectorDelegate
import com.syvonix.lib.applet.modules.log.FLog

/** Debugs an applet's J2V8 service through its runtime's inspector; the inspector's answers are logged. */
object RemoteDebugger {

    const val VERSION = "1.0"

    private var inspector: V8Inspector? = null

    fun attach(appId: String, v8: V8) {
        inspector = V8Inspector.createV8Inspector(v8, object : V8InspectorDelegate {
            override fun onResponse(message: String) {
                FLog.d("RemoteDebugger", message)
            }

            override fun waitFrontendMessageOnPause() {}
        }, appId)
    }
}
