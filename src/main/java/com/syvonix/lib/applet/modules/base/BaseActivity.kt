package com.syvonix.lib.applet.modules.base

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syvonix.lib.applet.modules.ext.setStatusBarTransparent
import com.syvonix.lib.applet.utils.OrientationUtil

/** The base of the SDK's screens: each names the status bar style it is drawn with. */
open class BaseActivity : AppCompatActivity() {

    enum class StatusBarStyle { DEFAULT, TRANSPARENT_FRONT_LIGHT }

    open fun initStatusBarStyle(): StatusBarStyle = StatusBarStyle.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationUtil.applyOrientation(this)
        if (initStatusBarStyle() == StatusBarStyle.TRANSPARENT_FRONT_LIGHT) {
            setStatusBarTransparent(Color.WHITE, Color.TRANSPARENT)
        }
    }
}
