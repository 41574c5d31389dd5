/*
 * Recycle hook that hands a step's Style back through Style.recycle.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import com.syvonix.lib.applet.page.components.canvas._2d.style.Style

internal object StyleRecycler : (Style) -> Unit {
    override fun invoke(style: Style) {
        style.recycle()
    }
}
