/*
 * Gives a Material collapsing toolbar the brand background color as soon as it is inflated from
 * XML, reading the color through AppController.componentManagerHolder.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.norlaria.nanamarket.AppController
import com.google.android.material.appbar.CollapsingToolbarLayout

class BrandCollapsingToolbarLayout(
    context: Context,
    attrs: AttributeSet
) : CollapsingToolbarLayout(
    context,
    attrs,
) {

    init {
        applyBrandColors()
    }

    /**
     * Paints the view, the status bar scrim and the content scrim with the same color, so the
     * toolbar shows no color change while it collapses; Color.parseColor throws
     * IllegalArgumentException if hexValue() is not a color string it accepts.
     */
    fun applyBrandColors() {
        setBackgroundColor(Color.parseColor(AppController.componentManagerHolder.backgroundColor().hexValue()))
        setStatusBarScrimColor(Color.parseColor(AppController.componentManagerHolder.backgroundColor().hexValue()))
        setContentScrimColor(Color.parseColor(AppController.componentManagerHolder.backgroundColor().hexValue()))
    }
}
