/*
 * A handler whose sync call answers null for every event and every set of parameters.
 */
package com.syvonix.lib.applet.interfaces.invoke

@Suppress("unused")
open class NullApiHandler : ApiHandler {

    override fun invokeSync(event: String, params: String): String? {
        return null
    }
}
