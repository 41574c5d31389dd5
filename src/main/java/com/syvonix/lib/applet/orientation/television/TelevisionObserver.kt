package com.syvonix.lib.applet.orientation.television

import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.orientation.ResizeableLayoutObserver

/** A television's wide screen keeps the applet's pages in shape as it turns (ResizeableLayoutObserver). */
class TelevisionObserver(host: AppHost) : ResizeableLayoutObserver(host.activity)
