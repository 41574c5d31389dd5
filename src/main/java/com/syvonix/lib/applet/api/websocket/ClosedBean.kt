/*
 * Holds a close code and reason that SocketManager reports instead of the connection's own.
 */
package com.syvonix.lib.applet.api.websocket

internal data class ClosedBean(val code: Int, val reason: String)
