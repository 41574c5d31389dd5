package com.syvonix.lib.applet.interfaces

import android.view.Surface

/** A host app's native view that can draw into a surface the page's web view hands it (same-layer rendering). */
interface IRendererView {

    fun setSurface(surface: Surface)

    fun destroySurface(surface: Surface)
}
