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
    ): View?

    fun onCreateEventHandler(context: Context, nativeViewId: String, view: View): EventHandler

    fun onUpdateLivePusher(context: Context, livePusherParams: LivePusherParams?, params: ShowNativeViewParams, view: View)

    fun onDestroyLivePusher(context: Context, nativeViewId: String, view: View)
}
