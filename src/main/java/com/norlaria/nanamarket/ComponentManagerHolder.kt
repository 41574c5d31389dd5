package com.norlaria.nanamarket

import android.content.res.Configuration

/** The look the app is in: light, or dark when the device is in night mode. */
enum class AppState { Light, Dark }

/**
 * Holds the component manager that themed views ask for the app's state, and gives them the
 * colours of the current store's schema (AppController.colorSchema).
 */
class ComponentManagerHolder {
    private val componentManager = ComponentManager()

    fun getComponentManager() = componentManager

    fun backgroundColor() = AppController.colorSchema.backgroundColor()
    fun accentColor() = AppController.colorSchema.accentColor()
    fun darkIconColor() = AppController.colorSchema.darkIconColor()
    fun darkNavigationTextColor() = AppController.colorSchema.darkNavigationTextColor()
    fun filledButtonColor() = AppController.colorSchema.filledButtonColor()
    fun filledButtonTextColor() = AppController.colorSchema.filledButtonTextColor()
    fun flatButtonIconColor() = AppController.colorSchema.flatButtonIconColor()
    fun flatButtonTextColor() = AppController.colorSchema.flatButtonTextColor()
    fun outlineButtonFillColor() = AppController.colorSchema.outlineButtonFillColor()
    fun outlineButtonStrokeColor() = AppController.colorSchema.outlineButtonStrokeColor()
    fun outlineButtonTextColor() = AppController.colorSchema.outlineButtonTextColor()
}

class ComponentManager {
    fun getAppState(): AppState {
        val night = AppController.instance.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (night == Configuration.UI_MODE_NIGHT_YES) AppState.Dark else AppState.Light
    }
}
