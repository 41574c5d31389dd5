package com.syvonix.lib.applet.utils

import androidx.core.graphics.ColorUtils

object ColorUtil {

    /** Whether the colour is light enough to take dark text over it. */
    @JvmStatic
    fun isLightColor(color: Int): Boolean = ColorUtils.calculateLuminance(color) >= 0.5
}
