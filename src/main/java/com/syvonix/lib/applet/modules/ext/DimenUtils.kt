/*
 * Dp-to-pixel and NaN-default helpers for Java callers.
 */
package com.syvonix.lib.applet.modules.ext

import android.content.Context

object DimenUtils {
    /**
     * Rounds through DensityUtils: 3dp at density 2.75 gives 8.25 + 0.5, cut to 8.
     */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int = DensityUtils.dp2px(context, dp)

    /**
     * Does not round: 3dp at density 2.75 stays 8.25f.
     */
    @JvmStatic
    fun dpToPxF(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density


    /** NaN (an absent optDouble) becomes [default]. */
    @JvmStatic
    fun valueOrDefault(value: Double, default: Float): Double = value.orDefault(default)
}
