package com.fentavio.peltedor.util.font

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import fonts.FontInfo

/** A text view that takes a layer's font: its typeface, else the named system family, else the default. */
class FontTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun loadFont(font: FontInfo, onLoaded: () -> Unit) {
        typeface = font.typeface ?: font.name?.let { Typeface.create(it, Typeface.NORMAL) } ?: Typeface.DEFAULT
        onLoaded()
    }
}
