package com.syvonix.lib.applet.externallib.bottomsheet

import android.os.Build
import android.view.WindowManager

/** Sets the window's display cutout mode where the system has one (API 28 on). */
fun setLayoutInDisplayCutoutMode(attributes: WindowManager.LayoutParams, mode: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        attributes.layoutInDisplayCutoutMode = mode
    }
}
