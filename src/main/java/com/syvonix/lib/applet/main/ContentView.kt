package com.syvonix.lib.applet.main

import android.view.View
import com.syvonix.lib.applet.main.host.Host

/** What the home activity shows of a page-stack applet: the host's page frame. */
class ContentView(host: Host) {

    val view: View = host.page
}
