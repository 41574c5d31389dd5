package com.syvonix.lib.applet.modules.ext

import android.content.Context
import android.util.TypedValue
import android.view.View

/** Density-independent pixels to screen pixels, rounded. */
object DensityUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Number): Int = (dp.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun toPx(context: Context, dp: Number): Int = dp2px(context, dp)

    @JvmStatic
    fun dpToPx(view: View, dp: Number): Int = dp2px(view.context, dp)
}

fun View.dp2px(dp: Number): Int = DensityUtils.dp2px(context, dp)

/** Scale-independent pixels (the user's font size) to screen pixels, rounded. */
fun View.sp2px(sp: Number): Int =
    (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics) + 0.5f).toInt()

fun Context.dip2px(dp: Float): Int = DensityUtils.dp2px(this, dp)

fun Float.toPx(context: Context): Int = context.dip2px(this)

/** These dp in screen pixels. */
fun Int.toPixels(context: Context): Int = DensityUtils.dp2px(context, this)
