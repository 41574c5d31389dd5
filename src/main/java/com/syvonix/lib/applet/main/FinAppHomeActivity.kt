package com.syvonix.lib.applet.main

import androidx.appcompat.app.AppCompatActivity
import com.syvonix.lib.applet.main.host.Host

/** The screen an applet runs in; it holds the applet's host. */
open class FinAppHomeActivity : AppCompatActivity() {

    protected var appHost: Host? = null

    fun getHost(): Host? = appHost
}
