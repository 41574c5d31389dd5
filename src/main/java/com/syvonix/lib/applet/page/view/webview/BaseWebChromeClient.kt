/*
 * Handles a WebView's fullscreen custom view, such as fullscreen video, by putting the supplied
 * view inside a black FullscreenContainer on the activity's decor view and forcing landscape.
 * Showing saves the requested orientation and system UI visibility, and hiding restores both,
 * removes the container and notifies the stored callback. A non-null customView marks the
 * fullscreen state that both paths check. When a host is set, FullscreenHelper is also told to
 * enter or exit fullscreen.
 */
package com.syvonix.lib.applet.page.view.webview

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient.CustomViewCallback
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.syvonix.lib.applet.page.FullscreenHelper
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.webview.WebChromeClient

@Keep
abstract class BaseWebChromeClient(val activity: Activity) : WebChromeClient() {

    /**
     * Optional; while null the FullscreenHelper calls are skipped.
     */
    internal var host: Host? = null

    private var customView: View? = null

    private var fullscreenContainer: FrameLayout? = null

    private var customViewCallback: CustomViewCallback? = null

    /**
     * Orientation saved in showCustomView and restored in hideCustomView.
     */
    private var screenOrientation = -1

    /**
     * -1 means nothing was saved, so hideCustomView only restores the flags when a real value is
     * held.
     */
    private var originalSystemUiVisibility = -1

    private fun hideCustomView() {
        // Hiding when nothing is shown does nothing, so repeated hide calls are harmless.
        if (customView == null) {
            return
        }
        // Assumes the decor view is a FrameLayout; the cast throws otherwise.
        val decor = activity.window.decorView as FrameLayout
        if (originalSystemUiVisibility != -1) {
            decor.systemUiVisibility = originalSystemUiVisibility
            originalSystemUiVisibility = -1
        }
        fullscreenContainer?.setBackgroundColor(Color.WHITE)
        decor.removeView(fullscreenContainer)
        this.fullscreenContainer = null
        this.customView = null
        // The web content is told the view is gone only after the local references are cleared.
        this.customViewCallback?.onCustomViewHidden()
        activity.requestedOrientation = this.screenOrientation
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The web view reference exists only on the FinHTMLWebChromeClient subclass, hence the
        // type check.
        if (this is FinHTMLWebChromeClient) {
            webview?.getWebView()?.clearFocus()
        }
        host?.let { FullscreenHelper.exitFullscreen(activity, it) }
    }

    private fun showCustomView(view: View, callback: CustomViewCallback) {
        // A second show request while one is already showing is rejected at once by hiding the new
        // view through its own callback.
        if (this.customView != null) {
            callback.onCustomViewHidden()
            return
        }
        this.screenOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val decor = activity.window.decorView as FrameLayout
        // Saved before the container is added so hideCustomView can put the flags back exactly.
        this.originalSystemUiVisibility = decor.systemUiVisibility
        this.fullscreenContainer = FullscreenContainer(activity).apply {
            addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        fullscreenContainer?.setBackgroundColor(Color.BLACK)
        decor.addView(this.fullscreenContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        this.customView = view
        customViewCallback = callback
        host?.let { FullscreenHelper.enterFullscreen(activity, it) }
    }

    /**
     * Each read builds a new, empty, match-parent FrameLayout.
     */
    override val videoLoadingProgressView: View?
        get() = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    override fun onHideCustomView() {
        hideCustomView()
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        showCustomView(view, callback)
    }
}
