package com.norlaria.nanamarket

/** A colour of the app's look, as "#RRGGBB". */
class ComponentColor(private val hex: String) {
    fun hexValue() = hex
}

/** The dark icons' colour: dark on the light look, light on the dark one. */
fun ComponentManagerHolder.darkIconColor() =
    ComponentColor(if (getComponentManager().getAppState() == AppState.Dark) "#FFFFFF" else "#212121")
