/*
 * A LinearLayout for the store side menu that paints its background when it is inflated.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import com.norlaria.nanamarket.AppController

class StoreSideMenuView(context: Context, attrs: AttributeSet) : LinearLayout(
    context,
    attrs,
) {
    init {
        setColors(context)
    }

    fun setColors(context: Context) {
        // The color comes from AppController.primaryCounter, not from componentManagerHolder as in
        // the other views.
        setBackgroundColor(Color.parseColor(AppController.primaryCounter.backgroundColor().hexValue()))
    }
}
