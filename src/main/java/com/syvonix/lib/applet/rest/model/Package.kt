package com.syvonix.lib.applet.rest.model

/** One of an applet's packages (its main package or a subpackage): its name and the folder it holds in the applet. */
data class Package(var name: String? = null, var root: String = "")
