package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton as f_2
import com.norlaria.nanamarket.AppController

/**
 * A filled button colored from the brand settings
 */
class GeneralFilledtButton(context: Context, attrs: AttributeSet) :
    f_2(context, attrs) {

    /**
     * Colors depend on isEnabled at the moment of the call. After enabling or disabling the
     * button, setColors must run again or the old look stays.
     */
    init {
        setColors(context)
    }

    /**
     * Sets the background and text colors according to the enabled state
     *
     */
    fun setColors(context: Context) {

        // Create a new GradientDrawable for the background
        val ft  = GradientDrawable()

        // Set the shape to rectangle
        ft.shape = GradientDrawable.RECTANGLE

        // Set corner radii
        ft.cornerRadii = floatArrayOf(16f, 16f, 16f, 16f, 16f, 16f, 16f, 16f)
        // Set background color based on enabled state of button
        if (this.isEnabled) {
            // Enable Button
            val color = Color.parseColor(AppController.componentManagerHolder.filledButtonColor().hexValue())
            ft.setColor(color)

            val color1 = Color.parseColor(AppController.componentManagerHolder.filledButtonTextColor().hexValue())
            this.setTextColor(color1)

        } else {
            // Disabled Button

            ft.setColor(Color.parseColor("#b8b9ba"))
            // Disabled buttons always use fixed grey and white, never brand colors.
            val color = Color.parseColor("#ffffff")
            this.setTextColor(color)

        }

        // Replaces any background set in XML. The 16f corner radii are raw pixels, not dp.
        background = ft
    }
}
