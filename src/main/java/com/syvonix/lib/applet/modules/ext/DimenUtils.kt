package com.syvonix.lib.applet.modules.ext

object DimenUtils {
    /** NaN (an absent optDouble) becomes [default]. */
    @JvmStatic
    fun valueOrDefault(value: Double, default: Float): Double = value.orDefault(default)
}
