/*
 * A stateless singleton function that returns a new MyPaint on every call.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

object NewPaintCallback : () -> MyPaint {
    override fun invoke(): MyPaint {
        return MyPaint()
    }
}
