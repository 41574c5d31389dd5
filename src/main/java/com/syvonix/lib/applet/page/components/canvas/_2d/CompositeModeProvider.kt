/*
 * Maps a canvas composite-operation name, read from the first argument, to an Android PorterDuff
 * transfer mode wrapped in a PorterDuffXfermode.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import org.json.JSONArray

internal class CompositeModeProvider(private val data: JSONArray) : () -> PorterDuffXfermode {
    override fun invoke(): PorterDuffXfermode {
        // Names are matched exactly and case-sensitively, so "Multiply" is not recognised. Any
        // unlisted name, or a missing first argument, falls to SRC rather than SRC_OVER. For
        // example "lighter" gives ADD.
        val mode = when (data.optString(0)) {
            "destination-out" -> PorterDuff.Mode.DST_OUT
            "source-in" -> PorterDuff.Mode.SRC_IN
            "darken" -> PorterDuff.Mode.DARKEN
            "source-out" -> PorterDuff.Mode.SRC_OUT
            "overlay" -> PorterDuff.Mode.OVERLAY
            "screen" -> PorterDuff.Mode.SCREEN
            "source-atop" -> PorterDuff.Mode.SRC_ATOP
            "source-over" -> PorterDuff.Mode.SRC_OVER
            "xor" -> PorterDuff.Mode.XOR
            "lighten" -> PorterDuff.Mode.LIGHTEN
            "lighter" -> PorterDuff.Mode.ADD
            "multiply" -> PorterDuff.Mode.MULTIPLY
            "destination-in" -> PorterDuff.Mode.DST_IN
            "destination-atop" -> PorterDuff.Mode.DST_ATOP
            "destination-over" -> PorterDuff.Mode.DST_OVER
            else -> PorterDuff.Mode.SRC
        }
        // A new Xfermode object is built on each call.
        return PorterDuffXfermode(mode)
    }
}
