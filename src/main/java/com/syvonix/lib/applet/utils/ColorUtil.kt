package com.syvonix.lib.applet.utils

import androidx.core.graphics.ColorUtils

object ColorUtil {

    /** Whether the colour is light enough to take dark text over it. */
    @JvmStatic
    fun isLightColor(color: Int): Boolean = ColorUtils.calculateLuminance(color) >= 0.5

    /** A page's colour, "#RGB", "#RRGGBB" or "#RRGGBBAA" (alpha last), as an Android colour; anything else gives [default]. */
    @JvmStatic
    fun parseRGBA(color: String?, default: Int): Int {
        val hex = color?.trim()?.removePrefix("#") ?: return default
        if (hex.any { Character.digit(it, 16) < 0 }) return default
        return when (hex.length) {
            3 -> (0xFF000000 or hex.map { "$it$it" }.joinToString("").toLong(16)).toInt()
            6 -> (0xFF000000 or hex.toLong(16)).toInt()
            8 -> hex.toLong(16).let { (it ushr 8) or ((it and 0xFF) shl 24) }.toInt()
            else -> default
        }
    }
}
