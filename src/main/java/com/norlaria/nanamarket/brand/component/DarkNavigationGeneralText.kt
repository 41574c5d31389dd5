/*
 * A text view that takes the brand dark navigation text color and a semi-bold font from the app
 * assets as soon as it is inflated.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.norlaria.nanamarket.AppController

class DarkNavigationGeneralText(context: Context, attrs: AttributeSet)
    :TextView(context,attrs){
    init {
        setColors(context)
    }
    fun setColors(context: Context){
        val colorText  = Color.parseColor(AppController.componentManagerHolder.darkNavigationTextColor().hexValue())
        // A new Typeface is loaded from the asset file for each instance.
        val scoreBoldFont = Typeface.createFromAsset(context.assets, "fonts/expo_arabic_semi_bold.ttf")

        setTextColor(colorText)
        // Style 0 is Typeface.NORMAL, so no synthetic bold is added to the semi-bold face.
        setTypeface(scoreBoldFont,0)
    }
}
