/*
 * Serves two synchronous game APIs. loadFontSync finds a font file in the mini-app package and
 * passes it to the game manager. getTextLineHeight measures a line height with an Android Paint.
 * getHandlers exposes both by event name, and each handler reads its arguments from the JSON
 * payload and returns a serialized success or failure object.
 */
package com.syvonix.lib.applet.api.game

import android.graphics.Paint
import android.graphics.Typeface
import com.syvonix.lib.applet.api.apiFailString
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.canvas.core.font.CanvasFont
import com.syvonix.lib.applet.interfaces.invoke.ApiHandler
import com.syvonix.lib.applet.interfaces.invoke.JsonApiHandler
import com.syvonix.lib.applet.compress.decompress.Decompressor
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.utils.MiniAppFileUtils
import org.json.JSONObject

class FontModule(private val host: Host) : GameModule(host.activity as FinAppHomeActivity) {

    override fun getHandlers(): Map<String, ApiHandler> = supportedActions

    /**
     * Built during construction, so each module has one instance of each handler, and the
     * line-height handler reuses its single Paint across calls.
     */
    private val supportedActions = mapOf(
        "loadFontSync" to getLoadFontHandler(),
        "getTextLineHeight" to getTextLineHeightHandler()
    )

    private fun getTextLineHeightHandler(): TextLineHeightHandler {
        return TextLineHeightHandler()
    }

    private fun getLoadFontHandler(): JsonApiHandler {
        return object : JsonApiHandler() {
            override fun onInvokeSync(event: String, data: JSONObject): String? {
                val path = data.optString("path")
                if (path.isNotEmpty()) {
                    // The pending-source file is the default. Once the app's package has been
                    // decompressed, the file is looked up among the extracted sources instead.
                    var file = host.appConfig.getMiniAppSourcePendingFile(activity, path)
                    if (Decompressor.isDecompressed(host.appId)) {
                        file = MiniAppFileUtils.getSourceFile(host, path)
                    }
                    return if (file.exists()) {
                        val data = gameManager.loadFont(file)
                        apiOk(event).put("data", data).toString()
                    } else {
                        apiFailString(event, "Font file not exists")
                    }
                }
                // Reached only for a missing or empty path, because both file branches return
                // above.
                return apiFailString(event, "path not found")
            }
        }
    }

    class TextLineHeightHandler : JsonApiHandler() {

        /**
         * Shared by every call on this handler and reset at the start of each one, so no typeface
         * or size carries over between calls.
         */
        private val paint = Paint()

        override fun onInvokeSync(event: String, data: JSONObject): String? {
            val fontStyle = data.optString("fontStyle", "normal")
            val fontWeight = data.optString("fontWeight", "normal")
            val fontSize = data.optDouble("fontSize", 16.0)
            val fontFamily = data.optString("fontFamily")
            val text = data.optString("text")
            paint.reset()
            // Only the exact strings italic and bold count, so a weight such as 700 falls through
            // to a non-bold style.
            val style = when {
                fontStyle == "italic" && fontWeight == "bold" -> {
                    Typeface.BOLD_ITALIC
                }
                fontStyle == "italic" -> {
                    Typeface.ITALIC
                }
                fontWeight == "bold" -> {
                    Typeface.BOLD
                }
                else -> {
                    Typeface.NORMAL
                }
            }
            paint.typeface = CanvasFont.typeface(fontFamily, style)
            paint.measureText(text)
            paint.textSize = fontSize.toFloat()
            // The line height is bottom minus top of the integer font metrics at the requested
            // size, which defaults to 16, and it is returned as a string.
            return apiOk(event).put("data", (paint.fontMetricsInt.bottom - paint.fontMetricsInt.top).toString()).toString()
        }
    }

    companion object {

    }

}
