package com.syvonix.lib.applet.orientation.car

import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.orientation.ResizeableLayoutObserver

/** A car's wide screen keeps the applet's pages in shape as it turns (ResizeableLayoutObserver). */
class CarObserver(host: AppHost) : ResizeableLayoutObserver(host.activity)
