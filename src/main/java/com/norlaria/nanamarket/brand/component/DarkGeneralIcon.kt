/*
 * An image view that tints its drawable with the brand dark icon color when it is created.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.norlaria.nanamarket.AppController

class DarkGeneralIcon(context: Context, attrs: AttributeSet) : AppCompatImageView(
    context,
    attrs,
) {

    init {
        setColors(context)
    }

    fun setColors(context: Context) {

        val color = Color.parseColor(AppController.componentManagerHolder.darkIconColor().hexValue())

        // SRC_IN keeps only the drawable's alpha, so every visible pixel becomes this one color.
        setColorFilter(color, PorterDuff.Mode.SRC_IN)

    }
}
