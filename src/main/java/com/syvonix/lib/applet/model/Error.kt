package com.syvonix.lib.applet.model

import java.io.Serializable

/**
 * Why an applet could not start, as its error page shows it.
 */
data class Error(val code: Int, val title: String?, val message: String?) : Serializable
