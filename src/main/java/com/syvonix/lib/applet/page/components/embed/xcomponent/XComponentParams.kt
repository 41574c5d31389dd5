/*
 * Parses the page's JSON for one embedded component into immutable params, together with the app
 * info and page path. Missing strings become "", a missing data object becomes an empty object,
 * and a missing style gives a size of 0.
 */
package com.syvonix.lib.applet.page.components.embed.xcomponent

import androidx.annotation.Keep
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.log.FLog
import org.json.JSONObject

@Keep
data class XComponentParams(
    val style: XStyle,
    val xComponentId: String,
    val tag: String,
    val id: String,
    val data: JSONObject,
    val appInfo: FinAppInfo,
    val pagePath: String
) {
    companion object {

        fun fromJson(json: String, appInfo: FinAppInfo, pagePath: String): XComponentParams? {
            try {
                val jsonObject = JSONObject(json)
                val xComponentId = jsonObject.optString("xComponentId")
                val tag = jsonObject.optString("tag")
                val id = jsonObject.optString("id")
                val data = jsonObject.optJSONObject("data") ?: JSONObject()
                val styleJson: JSONObject? = jsonObject.optJSONObject("style")
                // optDouble returns NaN for an absent or non-numeric key, so a style without a
                // width gives NaN, not 0. For example, {"style":{"height":50}} gives width NaN and
                // height 50.
                val width = styleJson?.optDouble("width")?.toFloat() ?: 0f
                val height = styleJson?.optDouble("height")?.toFloat() ?: 0f
                val xStyle = XStyle(width, height)

                return XComponentParams(xStyle, xComponentId, tag, id, data, appInfo, pagePath)
            } catch (e: Exception) {
                FLog.e("fromJson", "json exception", e)
            }
            return null
        }
    }
}
