package com.syvonix.lib.applet.rest.model

/** The applet store server's answer: its data, or an error code and message. */
data class ApiResponse<T>(val data: T?, val errcode: String? = null, val error: String? = null)
