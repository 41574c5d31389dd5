package com.syvonix.lib.applet.rest.model

/** The applet store server's answer. */
data class ApiResponse<T>(val data: T?)
