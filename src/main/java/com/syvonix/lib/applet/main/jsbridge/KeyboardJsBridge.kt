package com.syvonix.lib.applet.main.jsbridge

/** A game engine's bridge with a keyboard of its own, which the game's keyboard bar holds while it shows. */
interface KeyboardJsBridge : JsBridge {

    fun getKeyboardHost(): KeyboardHost

    class KeyboardHost {
        /** true while the game's keyboard bar holds the keyboard; null when it lets it go. */
        var holdKeyboard: Boolean? = null
    }
}
