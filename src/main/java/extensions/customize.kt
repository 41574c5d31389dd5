package extensions

import android.content.res.ColorStateList
import android.graphics.Color
import com.google.android.material.button.MaterialButton

/** Gives a button the store's colour (a hex value) for its text, icon and outline; none keeps the theme's. */
fun MaterialButton.customize(mainStyle: String?) {
    val color = mainStyle?.takeIf { it.isNotBlank() }?.let {
        try { ColorStateList.valueOf(Color.parseColor(it)) } catch (e: IllegalArgumentException) { null }
    } ?: return
    setTextColor(color)
    iconTint = color
    strokeColor = color
}
