/*
 * Activity extensions that change status bar, fullscreen and cutout state, and that run storage or
 * media permission checks. Most of them act on the activity's window or its decor view. The status
 * bar and fullscreen calls hand off to the Window extensions with the same names. The flag helpers
 * all go through setSystemUiFlags, which rewrites only the masked bits, whereas hideStatusBar and
 * showStatusBar overwrite the whole system UI visibility value.
 */
package com.syvonix.lib.applet.modules.ext

import android.Manifest
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.externallib.bottomsheet.setLayoutInDisplayCutoutMode
import com.syvonix.lib.applet.modules.permission.checkPermissions

fun Activity.hideStatusBar() {
    val window = window
    val decorView = window.decorView
    // Assigning rather than OR-ing drops every other visibility flag, such as light status bar or
    // layout flags.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
}

fun Activity.isFinishingOrDestroyed() = isFinishing || isDestroyed

/**
 * True if either the window FLAG_FULLSCREEN or the decor view SYSTEM_UI_FLAG_FULLSCREEN is set,
 * and false when the activity has no window; `and` binds tighter than `==`, so each side tests a
 * single bit.
 */
val Activity.isFullScreenOn: Boolean
    get() {
        return window?.let { window ->
            val flag = window.attributes.flags
            val uiVisibility = window.decorView.systemUiVisibility
            flag and WindowManager.LayoutParams.FLAG_FULLSCREEN == WindowManager.LayoutParams.FLAG_FULLSCREEN
                    || uiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN == View.SYSTEM_UI_FLAG_FULLSCREEN
        } ?: false
    }

fun Activity.setWindowBackgroundTransparent() {
    val window = window
    window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    window.decorView.background = null
}

fun Activity.showStatusBar() {
    val window = window
    val decorView = window.decorView
    // Zero clears every system UI flag, not just the fullscreen one that hideStatusBar set.
    decorView.systemUiVisibility = 0
}

fun Activity.clearSystemUiFlags(flags: Int) {
    setSystemUiFlags(0, flags)
}

@JvmOverloads
fun Activity.updateStatusBar(uiConfig: FinAppConfig.UIConfig?,
                             frontColor: Int?,
                             backgroundColor: Int?,
                             hideNavigationIfFullscreen: Boolean = false) {
    // Does nothing when the window is null; drawSystemBarBackgrounds keeps its default of true.
    window?.updateStatusBar(this, uiConfig,
            frontColor, backgroundColor,
            hideNavigationIfFullscreen = hideNavigationIfFullscreen)
}

fun Activity.setStatusBarTransparent(frontColor: Int?, backgroundColor: Int?) {
    window?.setStatusBarTransparent(frontColor, backgroundColor)
}

/**
 * Full-screen display, see [View.SYSTEM_UI_FLAG_HIDE_NAVIGATION] and [View.SYSTEM_UI_FLAG_FULLSCREEN]
 *
 * 全屏显示
 */
fun Activity.fullScreenOnBySystemUiFlags(
        frontColor: Int? = null,
        backgroundColor: Int? = null,
        hideNavigation: Boolean = false
) {
    window?.fullScreenOnBySystemUiFlags(frontColor, backgroundColor, hideNavigation)
}

fun Activity.addSystemUiFlags(flags: Int) {
    setSystemUiFlags(flags, flags)
}

fun Activity.setSystemUiFlags(target: Int, mask: Int) {
    window?.decorView?.let { decorView ->
        val systemUiVisibility = decorView.systemUiVisibility
        // Bits inside mask take their values from target, and bits outside it are left as they
        // were. For example, current 1010, target 0100 and mask 0110 give 1000 or 0100 = 1100, so
        // addSystemUiFlags sets its flags and clearSystemUiFlags clears them.
        val updatedSystemUiVisibility = (systemUiVisibility and mask.inv()) or (target and mask)
        decorView.systemUiVisibility = updatedSystemUiVisibility
    }
}

fun Activity.enableDisplayCutout() {
    // Cutout modes exist only from API 28 (P), so older devices are left unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        return
    }
    window?.let { window ->
        val attributes = window.attributes
        if (attributes != null) {
            setLayoutInDisplayCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        }
        // The attributes must be assigned back so the window applies the changed cutout mode.
        window.attributes = attributes
    }
}

fun Activity.withWriteStoragePermissionsCompat(
        onGranted: () -> Unit,
        onDenied: (Activity) -> Unit,
        onDisabledRequest: () -> Unit
) {
    // WRITE_EXTERNAL_STORAGE is checked only below API 30 (R).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        checkPermissions(
                *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                onGranted = onGranted,
                onDenied = onDenied,
                onDisabledRequest = onDisabledRequest
        )
    } else {
        // From API 30 onward no permission is requested, and onGranted runs at once.
        onGranted()
    }
}

fun Activity.withReadMediaPermission(
        imageTypes: Int,
        onGranted: () -> Unit,
        onDenied: (Activity) -> Unit,
        onDisabledRequest: () -> Unit
) {
    checkPermissions(
            *mutableListOf<String>().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val mediaType = imageTypes
                    // bit 2 requests images
                    if (mediaType and 2 == 2) {
                        add(Manifest.permission.READ_MEDIA_IMAGES)
                    }
                } else {
                    // Below API 33 (TIRAMISU), imageTypes is ignored and READ_EXTERNAL_STORAGE is
                    // always requested.
                    add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }.toTypedArray(),
            onGranted = onGranted,
            onDenied = onDenied,
            onDisabledRequest = onDisabledRequest
    )
}
