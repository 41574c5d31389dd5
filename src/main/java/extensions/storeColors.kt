package extensions

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import androidx.core.view.ViewCompat

/** A store's colour ("#RRGGBB"); null when the store gives none or one that doesn't parse. */
private fun color(value: String?): Int? = value?.let { runCatching { Color.parseColor(it) }.getOrNull() }

/** Paints a button in the store's colours; a colour the store doesn't give keeps the button's own. */
fun View.setButtonColors(textColor: String? = null, iconColor: String? = null, backgroundColor: String? = null) {
    color(backgroundColor)?.let { ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(it)) }
    color(textColor)?.let { (this as? TextView)?.setTextColor(it) }
    color(iconColor)?.let { (this as? ImageView)?.imageTintList = ColorStateList.valueOf(it) }
}

/** The sort button: the store's primary colour behind, its on-primary colour for the text. */
fun View.setSortButtonColors(primaryColor: String?, secondaryColor: String?, accentColor: String?, onPrimaryColor: String?) =
    setButtonColors(textColor = onPrimaryColor, iconColor = accentColor ?: secondaryColor, backgroundColor = primaryColor)

fun View.setToolbarColor(color: String?) {
    color(color)?.let(::setBackgroundColor)
}
