/*
 * The contract a host app fills in to back a page's live-player views. It makes the view with the
 * player's params and a Callback for its events, and gives an EventHandler for the page's tasks on
 * that view. It updates and destroys the player by the same view, and exposes the params it holds.
 */
package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.LivePlayerParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/** A live stream player the host app supplies for the page's live-player views. */
interface ILivePlayer {

    /** What the player tells the page. */
    interface Callback {
        fun onStateChange(params: Map<String, Any?>)

        fun onNetStatus(params: Map<String, Any?>)

        fun onFullScreenChange(params: Map<String, Any?>)

        fun onAudioVolumeNotify(params: Map<String, Any?>)

        fun onObjectFit(params: Map<String, Any?>)

        /**
         * Picture-in-picture changes carry no params, unlike the other events.
         */
        fun onEnterPictureInPicture()

        fun onLeavePictureInPicture()
    }

    /** The page's tasks on one player view. */
    interface EventHandler {
        /**
         * Each task's data may be null, and the answer goes through the callback.
         */
        fun livePlayerPlay(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun liveplayerPause(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun liveplayerResume(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun liveplayerStop(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePlayerMute(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun liveplayerRequestFullScreen(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePlayerExitFullScreen(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePlayerExitPictureInPicture(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun liveplayerSnapshot(data: Map<String, Any?>?, callback: INativeView.ICallback)
    }

    /**
     * Unlike onUpdateLivePlayer, creation always has player params and must return a non-null
     * view.
     */
    fun onCreateLivePlayer(
        context: Context,
        livePlayerParams: LivePlayerParams,
        params: ShowNativeViewParams,
        callback: Callback
    ): View

    fun onCreateEventHandler(context: Context, nativeViewId: String, view: View): EventHandler

    /**
     * Player params may be null on an update, while the view params are always given.
     */
    fun onUpdateLivePlayer(context: Context, livePlayerParams: LivePlayerParams?, params: ShowNativeViewParams, view: View)

    fun onDestroyLivePlayer(context: Context, nativeViewId: String, view: View)

    /** The params it was made or last updated with. */
    val livePlayerParams: LivePlayerParams?
    val showNativeViewParams: ShowNativeViewParams?
}
