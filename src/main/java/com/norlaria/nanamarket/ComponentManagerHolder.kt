package com.norlaria.nanamarket

import android.content.res.Configuration

/** The look the app is in: light, or dark when the device is in night mode. */
enum class AppState { Light, Dark }

/** Holds the component manager that themed views ask for the app's state. */
class ComponentManagerHolder {
    private val componentManager = ComponentManager()

    fun getComponentManager() = componentManager
}

class ComponentManager {
    fun getAppState(): AppState {
        val night = AppController.instance.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (night == Configuration.UI_MODE_NIGHT_YES) AppState.Dark else AppState.Light
    }
}
