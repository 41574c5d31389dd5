package com.syvonix.lib.applet.orientation.tablet

import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.orientation.ResizeableLayoutObserver

/** A tablet's wide screen keeps the applet's pages in shape as it turns (ResizeableLayoutObserver). */
class TabletObserver(host: AppHost) : ResizeableLayoutObserver(host.activity)
