package com.syvonix.lib.applet.media.video.surface

import android.view.Surface

/** Told of the surface a page's video (or its controls) is drawn on. */
interface VideoSurfaceListener {
    fun onSurfaceCreated(surface: Surface?)
}
