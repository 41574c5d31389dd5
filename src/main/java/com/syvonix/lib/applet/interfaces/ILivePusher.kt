package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/** A live stream pusher (camera and microphone to a stream URL) the host app supplies for live-pusher views. */
interface ILivePusher {

    /** What the pusher tells the page. */
    interface Callback {
        fun onStateChange(params: Map<String, Any?>)

        fun onNetStatus(params: Map<String, Any?>)

        fun onError(params: Map<String, Any?>)

        fun onAudioVolumeNotify(params: Map<String, Any?>)

        fun onBgmStart()

        fun onBgmProgress(params: Map<String, Any?>)

        fun onBgmComplete()
    }

    /** The page's tasks on one pusher view. */
    interface EventHandler {
        fun livePusherStart(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherStop(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherPause(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherResume(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherStartPreview(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherStopPreview(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherSwitchCamera(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherToggleTorch(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherSnapshot(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherSetMICVolume(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherPlayBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherPauseBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherResumeBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherStopBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)

        fun livePusherSetBGMVolume(data: Map<String, Any?>?, callback: INativeView.ICallback)
    }

    fun onCreateLivePusher(
        context: Context,
        livePusherParams: LivePusherParams,
        params: ShowNativeViewParams,
        callback: Callback
    ): View

    fun onCreateEventHandler(context: Context, nativeViewId: String, view: View): EventHandler

    fun onUpdateLivePusher(context: Context, livePusherParams: LivePusherParams?, params: ShowNativeViewParams, view: View)

    fun onDestroyLivePusher(context: Context, nativeViewId: String, view: View)

    /** Its state code (37 pushing, 32 paused while pushing, 34 previewing) and the params it was made or last updated with. */
    val state: Int
    val livePusherParams: LivePusherParams?
    val showNativeViewParams: ShowNativeViewParams?

    /** Flags the SDK keeps on the pusher (whether to push again when its page resumes). */
    fun getBooleanValue(key: String): Boolean

    fun setBooleanValue(key: String, value: Boolean)

    /** Its page went away or came back ([isSwitchPage]: another page of the applet, not the app, took its place). */
    fun onPagePause(isSwitchPage: Boolean)

    fun onPageResume(isSwitchPage: Boolean)
}
