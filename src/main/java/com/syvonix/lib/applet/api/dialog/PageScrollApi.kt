/*
 * Handles the single pageScrollTo event by scrolling the current page to a given offset, but only
 * if that page is active.
 */
package com.syvonix.lib.applet.api.dialog

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.DensityUtils
import org.json.JSONObject

internal class PageScrollApi(private val host: Host) : BaseApi(host.activity) {

    override fun apis(): Array<String> {
        return arrayOf("pageScrollTo")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        when (event) {
            "pageScrollTo" -> pageScrollTo(param, callback)
            else -> {
            }
        }
    }

    private fun pageScrollTo(param: JSONObject, callback: ICallback) {
        // An empty parameter object fails at once. Once any key is present, absent fields default
        // to 0 or an empty string through optInt and optString.
        if (param.length() < 1) {
            callback.onFail()
            return
        }
        val page = host.currentPage()
        // A null page also lands in the failure branch, since null == true is false.
        if (page?.isActive() == true) {
            page?.scrollTo(
                DensityUtils.toPx(context, param.optInt("scrollTop")),
                param.optInt("duration"),
                param.optString("scrollId")
            )
            callback.onSuccess(null)
        } else {
            callback.onFail()
        }
    }
}
