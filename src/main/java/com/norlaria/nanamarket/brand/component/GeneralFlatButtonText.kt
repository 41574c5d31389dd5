/*
 * A text view for flat buttons that takes the brand flat button text color and a book-weight font
 * from the app assets when it is created.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.norlaria.nanamarket.AppController

class GeneralFlatButtonText(context: Context, attrs: AttributeSet) :
    TextView(context, attrs) {

    init {
        setColors(context)
    }

    /**
     * Sets the brand text color and the font
     *
     */
    fun setColors(context: Context) {

        val color = Color.parseColor(AppController.componentManagerHolder.flatButtonTextColor().hexValue())
        // The face is read from the asset file again for each instance.
        val scoreBoldFont = Typeface.createFromAsset(context.assets, "fonts/expo_arabic_book.ttf")

        setTextColor(color)
        // With the one-argument overload, the view keeps the style given by the font itself.
        setTypeface(scoreBoldFont)
    }
}
