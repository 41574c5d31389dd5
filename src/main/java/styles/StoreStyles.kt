package styles

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.tabs.TabLayout
import utils.AppStateUtils

private fun color(value: String?): Int? = value?.let { runCatching { Color.parseColor(it) }.getOrNull() }

/** The text in textColor on backgroundColor at the alpha given (0 to 1). */
fun TextView.applyTextColors(backgroundColor: String?, textColor: String?, backgroundAlpha: Float) {
    color(backgroundColor)?.let { backgroundTintList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(it, (backgroundAlpha * 255).toInt())) }
    color(textColor)?.let(::setTextColor)
}

/** The selected tab's indicator and text in the store's colours; the other tabs' text fainter. */
fun TabLayout.applyTabColors(indicatorColor: String?, textColor: String?) {
    color(indicatorColor)?.let(::setSelectedTabIndicatorColor)
    color(textColor)?.let { setTabTextColors(ColorUtils.setAlphaComponent(it, 160), it) }
}

fun Int.toPx(): Int = AppStateUtils.dpToPx(this)
