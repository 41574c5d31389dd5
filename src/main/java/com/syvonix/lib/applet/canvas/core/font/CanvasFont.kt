package com.syvonix.lib.applet.canvas.core.font

import android.content.Context
import android.graphics.Typeface
import java.util.concurrent.ConcurrentHashMap

/** A CSS font as a canvas takes it ("italic bold 16px sans-serif"). */
class CanvasFont(val style: String, val weight: String, val size: Float, val family: String) {

    class Resolved(val typeface: Typeface, val textSize: Float)

    fun resolve(context: Context?): Resolved {
        val bold = weight == "bold" || weight == "bolder" || (weight.toIntOrNull() ?: 400) >= 600
        val italic = style == "italic" || style == "oblique"
        val typefaceStyle = when {
            bold && italic -> Typeface.BOLD_ITALIC
            bold -> Typeface.BOLD
            italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
        return Resolved(typeface(family.trim('"', '\'').ifEmpty { "sans-serif" }, typefaceStyle), size)
    }

    companion object {
        /** The fonts a game loaded from its files, by family name. */
        val loaded = ConcurrentHashMap<String, Typeface>()

        /** [family] in [style]: a loaded font first, else the system's family of that name. */
        fun typeface(family: String, style: Int): Typeface =
            loaded[family]?.let { Typeface.create(it, style) } ?: Typeface.create(family, style)

        fun parse(font: String): CanvasFont {
            val tokens = font.trim().split(" ").filter { it.isNotEmpty() }
            val sizeAt = tokens.indexOfFirst { it.matches("""\d+(\.\d+)?px""".toRegex()) }
            val before = if (sizeAt < 0) tokens else tokens.subList(0, sizeAt)
            return CanvasFont(
                before.firstOrNull { it == "italic" || it == "oblique" } ?: "normal",
                before.firstOrNull { it == "bold" || it == "bolder" || it.toIntOrNull() != null } ?: "normal",
                if (sizeAt < 0) 10f else tokens[sizeAt].removeSuffix("px").toFloat(),
                if (sizeAt < 0) "sans-serif" else tokens.drop(sizeAt + 1).joinToString(" ")
            )
        }
    }
}
