/*
 * Shows a second live player for an existing one inside a picture-in-picture frame.
 * attachPipPlayer copies the original player's parameters, builds a new player view with pip mode
 * on, starts it and ties its pause and resume to the host lifecycle. Tapping the frame navigates
 * back to the page that owns the original player. Closing detaches the copy, runs the optional
 * close callback and tells PlayerWindowManager that the component has left pip mode.
 */
package com.syvonix.lib.applet.media.video.pip

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.lifecycle.LifecycleObserverAdapter
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.LiveComponentView
import com.syvonix.lib.applet.media.video.livepusher.LivePlayerRegistry
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager
import com.syvonix.lib.applet.model.LivePlayerParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon

/**
 * Picture-in-picture window showing a copy of a live player.
 */
@SuppressLint("ViewConstructor")
internal class PipLivePlayerView(
    private val host: Host
) : LiveComponentView(host) {

    /**
     * The lookup is lazy, so it resolves only on first use, which comes after the layout is
     * inflated in init.
     */
    private val pipContainerLazy = lazy {
        findViewById<FrameLayout>(R.id.pip_live_player_container)
    }
    private val pipLivePlayerContainer by pipContainerLazy

    private val closeBtnLazy = lazy {
        findViewById<ImageView>(R.id.pip_live_player_close_btn)
    }
    private val closeBtn by closeBtnLazy

    /**
     * The original player's context; it is set on attach and is what click navigation and
     * closePipPlayer act on.
     */
    private var playerContext: LivePlayerContext? = null

    /**
     * The duplicated player shown in this frame; null when nothing is attached.
     */
    private var pipPlayerContext: LivePlayerContext? = null

    private var internalCloseCallback: (() -> Unit)? = null

    init {
        // The inflate must come before closeBtn is first read below, or the lazy lookup would run
        // against an empty view.
        LayoutInflater.from(context).inflate(
            R.layout.fin_applet_layout_pip_live_player,
            this,
            true
        )
        id = R.id.fin_applet_pip_live_player
        setBackgroundColor(Color.BLACK)

        // Go back until the page that owns the original player is on top.
        setOnClickListener {
            playerContext?.run {
                val pageManager = host.getPageManager()
                // When the context has no page, -1 is passed as the id.
                val page = pageManager?.getPage(page?.pageCoreId ?: -1)
                // Each pass pops one page, until the original player's page is on top or no such
                // page is found.
                while (page != null && pageManager?.getTopPage() != page) {
                    pageManager?.navigateBack()
                }
            }
        }

        closeBtn.setOnClickListener {
            closePipPlayer()
        }
    }

    /**
     * This is declared after init, but init never uses it. It is only registered in
     * attachPipPlayer.
     */
    private val lifecycleObserver = object : LifecycleObserverAdapter() {
        override fun onPause() {
            super.onPause()
            pipPlayerContext?.pause()
        }

        override fun onResume() {
            super.onResume()
            pipPlayerContext?.resume()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the host lifecycle from pausing and resuming a player that is no longer on
        // screen.
        host.lifecycleRegistry.removeObserver(lifecycleObserver)
    }

    fun setOnInternalClose(callback: () -> Unit) {
        internalCloseCallback = callback
    }

    fun attachPipPlayer(livePlayerContext: LivePlayerContext) {
        this.playerContext = livePlayerContext
        livePlayerContext.player?.let {
            // If the original has no player or none can be created, nothing is shown, but
            // playerContext stays set, so close still works.
            val player = LivePlayerRegistry.instance.createLivePlayer(host) ?: return
            // The JSON round trip makes separate copies, so setting pipMode below leaves the
            // original player's parameters unchanged.
            val pipLivePlayerParams = gSon.fromJson(
                gSon.toJson(it.livePlayerParams),
                LivePlayerParams::class.java
            )
            val pipShowNativeViewParams = gSon.fromJson(
                gSon.toJson(it.showNativeViewParams),
                ShowNativeViewParams::class.java
            ).apply {
                pipMode = true
            }

            val view = player.onCreateLivePlayer(
                context,
                pipLivePlayerParams,
                pipShowNativeViewParams,
                PlayerCallback()
            )

            // The copy reuses the original's page, so both refer to the same owner page.
            pipPlayerContext = LivePlayerContext(host, player, view, livePlayerContext.page)
            pipLivePlayerContainer.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            })
            pipPlayerContext?.resume()
            host.lifecycleRegistry.addObserver(lifecycleObserver)
        }
    }

    fun detachPipPlayer() {
        // Playback pauses before its view is removed, and the observer is dropped so later
        // lifecycle events don't reach it.
        pipPlayerContext?.pause()
        pipLivePlayerContainer.removeAllViews()
        host.lifecycleRegistry.removeObserver(lifecycleObserver)
        pipPlayerContext = null
    }

    fun closePipPlayer() {
        // This does nothing unless attachPipPlayer has run at least once.
        playerContext?.let {
            detachPipPlayer()
            internalCloseCallback?.invoke()

            // The false argument reports that the component is leaving pip mode for this page
            // path.
            PlayerWindowManager.liveComponentNotifyEnterOrLeave(
                it.host,
                it.pagePath,
                false
            )
            PlayerWindowManager.livePlayerInPipMode = null
        }
    }

}
