package com.syvonix.lib.applet.orientation.phone

import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.orientation.AppHostObserver

/** A phone's screen keeps the applet's pages as they are. */
class PhoneObserver(host: AppHost) : AppHostObserver(host)
