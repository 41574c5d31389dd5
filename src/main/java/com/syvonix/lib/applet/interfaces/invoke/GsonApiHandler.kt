/*
 * Parses the parameter string as JSON into an instance of clz, using the shared Gson from getGSon.
 */
package com.syvonix.lib.applet.interfaces.invoke

import com.syvonix.lib.applet.modules.common.getGSon

abstract class GsonApiHandler<T>(private val clz: Class<T>) : BaseApiHandler<T>() {

    override fun parseParams(params: String): T = getGSon().fromJson(params, clz)
}
