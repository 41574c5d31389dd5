package com.syvonix.lib.applet.model

/**
 * Why an applet could not start, as its error page shows it.
 */
data class Error(val code: String?, val title: String?, val message: String?)
