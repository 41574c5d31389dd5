/*
 * A RelativeLayout that fills itself with the brand background color when it is inflated.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.norlaria.nanamarket.AppController

class MainGeneralView(context: Context, attrs: AttributeSet) : RelativeLayout(
    context,
    attrs,
) {
    init {
        setColors(context)
    }

    fun setColors(context: Context) {
        // Color.parseColor throws if the brand hex string is not a color format it accepts.
        setBackgroundColor(Color.parseColor(AppController.componentManagerHolder.backgroundColor().hexValue()))
    }



}
