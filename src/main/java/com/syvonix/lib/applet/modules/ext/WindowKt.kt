/*
 * Window extensions that switch between immersive fullscreen and a transparent status bar drawn
 * over the content. updateStatusBar picks between the two from the screen orientation and the UI
 * config. Both branches clear the translucent status and navigation flags first, and both replace
 * the whole decor view system UI visibility rather than merging into it. The light status bar
 * mode, which gives dark icons, is derived from the text color, then the background color.
 */
@file:JvmName("WindowKt")

package com.syvonix.lib.applet.modules.ext

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.utils.ColorUtil

/**
 * Full-screen display, see [View.SYSTEM_UI_FLAG_HIDE_NAVIGATION] and [View.SYSTEM_UI_FLAG_FULLSCREEN]
 * 全屏显示
 */
@JvmOverloads
fun Window.fullScreenOnBySystemUiFlags(
        frontColor: Int? = null,
        backgroundColor: Int? = null,
        hideNavigation: Boolean = false
) {
    val window = this
    window.decorView.also { decorView ->
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // With hideNavigation the navigation bar is hidden and content is laid out under it as
        // well; sticky immersive lets swiped-in bars hide again on their own.
        val flags = if (hideNavigation) {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        val isLight = when {
            // frontColor is the text color, so dark text asks for light mode. Without it, a light
            // background asks for light mode; with neither, the current light status bar bit is
            // kept.
            frontColor != null -> !ColorUtil.isLightColor(frontColor)
            backgroundColor != null -> ColorUtil.isLightColor(backgroundColor)
            else -> decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        decorView.systemUiVisibility = if (isLight) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags
    }
}

/**
 * nonFullScreen
 * frontColor 状态栏文字颜色
 */
@JvmOverloads
fun Window.setStatusBarTransparent(frontColor: Int?,
                                   backgroundColor: Int?,
                                   drawSystemBarBackgrounds: Boolean = true) {
    val window = this
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

    val isLight = when {
        frontColor != null -> !ColorUtil.isLightColor(frontColor)
        backgroundColor != null -> ColorUtil.isLightColor(backgroundColor)
        else -> false
    }
    window.decorView.also { decorView ->
        if (drawSystemBarBackgrounds) {
            // Needed so the window paints the status bar color that is set below.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // Transparent status bar laid over the content; light mode gives dark icons
        if (isLight) {
            // Both branches overwrite every visibility flag, so any earlier fullscreen or
            // hide-navigation bits are dropped.
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}

@JvmOverloads
fun Window.updateStatusBar(context: Context,
                           uiConfig: FinAppConfig.UIConfig?,
                           frontColor: Int?,
                           backgroundColor: Int?,
                           drawSystemBarBackgrounds: Boolean = true,
                           hideNavigationIfFullscreen: Boolean = false
) {
    val isLandscape = context.screenOrientation() == Configuration.ORIENTATION_LANDSCAPE
    // Landscape hides the status bar when no config is given or the config asks for it; portrait
    // always gets the transparent status bar.
    if (isLandscape
            && (uiConfig == null
                    || uiConfig.isHideLandscapeStatusBar)
    ) {
        fullScreenOnBySystemUiFlags(frontColor, backgroundColor, hideNavigationIfFullscreen)
    } else {
        setStatusBarTransparent(frontColor, backgroundColor, drawSystemBarBackgrounds)
    }
}
