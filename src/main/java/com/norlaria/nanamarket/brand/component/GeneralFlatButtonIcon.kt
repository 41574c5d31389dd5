/*
 * An image view that tints its drawable with the brand flat button icon color when it is created.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.norlaria.nanamarket.AppController

class GeneralFlatButtonIcon (context: Context, attrs: AttributeSet) : AppCompatImageView(
    context,
    attrs,
) {

    init {
        setColors(context)
    }

    fun setColors(context: Context) {

        val  color  = Color.parseColor(AppController.componentManagerHolder.flatButtonIconColor().hexValue())
        // SRC_IN keeps only the drawable's alpha, so icons of any color come out in this one
        // color.
        setColorFilter(color, PorterDuff.Mode.SRC_IN)

    }
}
