package com.syvonix.lib.applet.service.j2v8

import com.eclipsesource.v8.V8
import com.syvonix.lib.applet.external.debugger.RemoteDebugger
import com.syvonix.lib.applet.service.JSEngineView

/** The J2V8 service of an applet being debugged remotely: its runtime is handed to the remote debugger. */
class J2V8DebuggerEngine(engineView: JSEngineView) : J2V8AsyncEngine(engineView) {

    override fun onRuntimeCreated(runtime: V8) {
        RemoteDebugger.attach(host.appId, runtime)
    }
}
