package com.syvonix.lib.applet.page.components.canvas

/** A canvas a context draws on: its id, its size in pixels and in page units. */
interface ICanvas {
    val canvasId: String
    val widthPx: Int
    val heightPx: Int
    val widthDp: Float
    val heightDp: Float

    /** Asks for the canvas to be drawn again. */
    fun invalidate()
}
