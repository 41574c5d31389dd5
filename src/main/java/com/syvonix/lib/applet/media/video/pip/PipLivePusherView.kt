/*
 * Shows a second live pusher for an existing one inside a picture-in-picture frame.
 * attachPipPusher serializes and deserializes the original pusher's parameters, creates a new
 * pusher view flagged for pip mode, resumes it and registers a host lifecycle observer that pauses
 * and resumes it. A tap on the frame walks back to the owning page. Closing detaches the copy,
 * invokes the close callback and clears PlayerWindowManager's pusher-in-pip reference.
 */
package com.syvonix.lib.applet.media.video.pip

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.lifecycle.LifecycleObserverAdapter
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.LiveComponentView
import com.syvonix.lib.applet.media.video.livepusher.LivePusherManager
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon

/**
 * Picture-in-picture window showing a copy of a live pusher.
 */
@SuppressLint("ViewConstructor")
internal class PipLivePusherView(
        private val host: Host
) : LiveComponentView(host) {
    /**
     * This resolves lazily, on first access after init has inflated the layout.
     */
    private val pipContainerLazy = lazy {
        findViewById<FrameLayout>(R.id.pip_live_pusher_container)
    }
    private val pipLivePusherContainer by pipContainerLazy
    private val closeBtnLazy = lazy {
        findViewById<ImageView>(R.id.pip_live_pusher_close_btn)
    }
    private val closeBtn by closeBtnLazy

    /**
     * The source pusher's context; when null, both the tap handler and closePipPusher do nothing.
     */
    private var pusherContext: LivePusherContext? = null
    /**
     * The duplicated pusher now shown; it is public and reset to null by detachPipPusher.
     */
    var pipLivePusherContext: LivePusherContext? = null
    private var internalCloseCallback: (() -> Unit)? = null

    init {
        // Inflation has to precede the closeBtn access in this init block, because the lazy lookup
        // depends on it.
        LayoutInflater.from(context).inflate(
                R.layout.fin_applet_layout_pip_live_pusher,
                this,
                true
        )
        id = R.id.fin_applet_pip_live_pusher
        setBackgroundColor(Color.BLACK)

        // Go back until the page that owns the original pusher is on top.
        setOnClickListener {
            pusherContext?.run {
                val pageManager = host.getPageManager()
                // A missing page falls back to id -1.
                val page = pageManager?.getPage(page?.pageCoreId ?: -1)
                // Pages are popped one at a time while the owner page exists and another page is
                // on top.
                while (page != null && pageManager?.getTopPage() != page) {
                    pageManager?.navigateBack()
                }
            }
        }

        closeBtn.setOnClickListener {
            closePipPusher()
        }
    }

    /**
     * The observer is only added in attachPipPusher, after the copy has resumed, and is removed on
     * detach or window detach.
     */
    private val lifecycleObserver = object : LifecycleObserverAdapter() {
        override fun onPause() {
            super.onPause()
            pipLivePusherContext?.pause()
        }

        override fun onResume() {
            super.onResume()
            pipLivePusherContext?.resume()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the observer here means a view that has left the window gets no more pause or
        // resume calls.
        host.lifecycleRegistry.removeObserver(lifecycleObserver)
    }

    fun setOnInternalClose(callback: () -> Unit) {
        internalCloseCallback = callback
    }

    fun attachPipPusher(livePusherContext: LivePusherContext) {
        this.pusherContext = livePusherContext
        livePusherContext.pusher?.let {
            // If there is no source pusher or creation returns null, the method returns early with
            // pusherContext already set.
            val pusher = LivePusherManager.createLivePusher(host) ?: return
            // The parameters are copied through JSON so the pipMode change stays off the source
            // pusher's objects.
            val pipLivePusherParams = gSon.fromJson(
                    gSon.toJson(it.livePusherParams),
                    LivePusherParams::class.java
            )
            val pipShowNativeViewParams = gSon.fromJson(
                    gSon.toJson(it.showNativeViewParams),
                    ShowNativeViewParams::class.java
            ).apply {
                pipMode = true
            }
            val view = pusher.onCreateLivePusher(
                    context,
                    pipLivePusherParams,
                    pipShowNativeViewParams,
                    PusherCallback()
            )
            // The copy keeps the source's page, so navigation and close refer to the same page.
            pipLivePusherContext = LivePusherContext(host, pusher, view, livePusherContext.page)
            pipLivePusherContainer.addView(view)
            pipLivePusherContext?.resume()
            host.lifecycleRegistry.addObserver(lifecycleObserver)
        }
    }

    fun detachPipPusher() {
        // The copy is paused before its view is removed and its reference is cleared.
        pipLivePusherContext?.run {
            pause()
        }
        pipLivePusherContainer.removeAllViews()
        host.lifecycleRegistry.removeObserver(lifecycleObserver)
        pipLivePusherContext = null
    }

    fun closePipPusher() {
        // The order is: tear down the copy, notify the caller, report leaving pip mode, then clear
        // the global pusher reference.
        pusherContext?.let {
            detachPipPusher()
            internalCloseCallback?.invoke()

            PlayerWindowManager.liveComponentNotifyEnterOrLeave(
                    it.host,
                    it.pagePath,
                    false
            )
            PlayerWindowManager.livePusherInPipMode = null
        }
    }
}
