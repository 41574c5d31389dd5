package com.syvonix.lib.applet.camera

import android.view.Surface
import com.syvonix.lib.applet.utils.Size

/** Where a camera shows its preview: a surface of a size. */
interface CameraSurfaceProvider {
    fun getIdentifier(): String

    fun getSize(): Size

    fun getSurface(): Surface
}
