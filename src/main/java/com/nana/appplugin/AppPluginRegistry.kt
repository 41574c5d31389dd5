package com.nana.appplugin

/** The open mini-app screens that a page's close call finishes. */
object AppPluginRegistry {
    internal val closeListeners = mutableListOf<AppPlugin.CloseListener>()

    @JvmStatic
    fun register(listener: AppPlugin.CloseListener) {
        closeListeners += listener
    }
}
