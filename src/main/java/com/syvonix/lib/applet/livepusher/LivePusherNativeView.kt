/*
 * Connects a native "live-pusher" view to an implementation class whose name the host supplies.
 * onCreateView loads that class by reflection, builds its view and gets an event handler for it.
 * After that, onUpdateView forwards new params, onInvokeNativeViewTask sends task names to handler
 * methods and onDestroyView hands off teardown. ChannelCallback turns the implementation's
 * callbacks into named events on the event channel. Until onCreateView sets livePusher and
 * eventHandler, the other methods do nothing.
 */
package com.syvonix.lib.applet.livepusher

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon

class LivePusherNativeView(private val host: Host) : INativeView {

    /**
     * These are the event names ChannelCallback sends on the channel, one per callback.
     */
    companion object {
        const val NATIVE_AUDIO_VOLUME_NOTIFY = "live_pusher_audiovolumenotify"
        const val NATIVE_BGM_COMPLETE = "live_pusher_bgmcomplete"
        const val NATIVE_BGM_START = "live_pusher_bgmstart"
        const val NATIVE_BGM_PROGRESS = "live_pusher_bgmprogress"
        const val NATIVE_NET_STATUS = "live_pusher_netstatus"
        const val NATIVE_STATE_CHANGE = "live_pusher_statechange"
        const val NATIVE_PUSHER_ERROR = "live_pusher_error"
    }

    /**
     * Stays null when the host names no "live-pusher" class, and every other method then does
     * nothing.
     */
    private var livePusher: ILivePusher? = null
    /**
     * When this is null, task requests are dropped and their callback is never called.
     */
    private var eventHandler: ILivePusher.EventHandler? = null

    override fun onUpdateView(context: Context, params: ShowNativeViewParams, view: View) {
        livePusher?.run {
            // The param map goes through a Gson JSON round trip to become LivePusherParams. A null
            // or empty map gives null instead of an empty params object.
            val livePusherParams = if (params.params?.isNotEmpty() == true) {
                val json = gSon.toJson(params.params)
                gSon.fromJson(json, LivePusherParams::class.java)
            } else {
                null
            }
            onUpdateLivePusher(context, livePusherParams, params, view)
        }
    }

    override fun onCreateView(
        context: Context,
        params: ShowNativeViewParams,
        eventChannel: INativeView.EventChannel
    ): View {
        // Instantiate the configured implementation, preferring a constructor that takes the host
        host.getNativeViewClassNames()?.get("live-pusher")?.let {
            // Sits outside the try, so a class name that cannot be found makes view creation
            // throw.
            val clazz = Class.forName(it)
            // Any failure finding or calling a constructor that takes Host gives null here, which
            // moves on to the no-argument constructor.
            val instance: ILivePusher? = try {
                val constructor = clazz.getConstructor(Host::class.java)
                constructor.newInstance(host) as ILivePusher
            } catch (e: Exception) {
                null
            }
            livePusher = instance ?: clazz.newInstance() as ILivePusher
        }

        // Copied into a local so the null check can smart-cast the mutable field.
        val livePusher = this.livePusher
        if (livePusher !== null) {
            // There is no empty-map check here, unlike in onUpdateView; the params are always
            // converted.
            val livePusherParams = gSon.fromJson(gSon.toJson(params.params), LivePusherParams::class.java)
            val view = livePusher.onCreateLivePusher(context, livePusherParams, params, ChannelCallback(eventChannel))
            // A null view from the implementation falls through to the placeholder below, so a
            // view is always returned.
            if (view !== null) {
                eventHandler = livePusher.onCreateEventHandler(context, params.nativeViewId, view)
                return view
            }
        }

        // A blank placeholder is still given an event handler when an implementation exists, so
        // tasks can reach it.
        val view = View(context)
        eventHandler = livePusher?.onCreateEventHandler(context, params.nativeViewId, view)
        return view
    }

    override fun onInvokeNativeViewTask(
        context: Context,
        invokeNativeViewTaskParams: InvokeNativeViewTaskParams,
        nativeView: View,
        callback: INativeView.ICallback
    ) {
        // Each known task name calls the handler method of the same name with the task data and
        // callback. Unknown names match no branch, so their callback is never called.
        when (invokeNativeViewTaskParams.eventName) {
            "livePusherSwitchCamera" -> {
                eventHandler?.livePusherSwitchCamera(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherSnapshot" -> {
                eventHandler?.livePusherSnapshot(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStop" -> {
                eventHandler?.livePusherStop(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherPlayBGM" -> {
                eventHandler?.livePusherPlayBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStartPreview" -> {
                eventHandler?.livePusherStartPreview(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStart" -> {
                eventHandler?.livePusherStart(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherPause" -> {
                eventHandler?.livePusherPause(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStopBGM" -> {
                eventHandler?.livePusherStopBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherSetMICVolume" -> {
                eventHandler?.livePusherSetMICVolume(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherToggleTorch" -> {
                eventHandler?.livePusherToggleTorch(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherResume" -> {
                eventHandler?.livePusherResume(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherSetBGMVolume" -> {
                eventHandler?.livePusherSetBGMVolume(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherResumeBGM" -> {
                eventHandler?.livePusherResumeBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherPauseBGM" -> {
                eventHandler?.livePusherPauseBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStopPreview" -> {
                eventHandler?.livePusherStopPreview(invokeNativeViewTaskParams.data, callback)
            }
        }
    }

    override fun onDestroyView(context: Context, nativeViewId: String, view: View) {
        // Teardown goes to the implementation only; livePusher and eventHandler keep their
        // references afterward.
        livePusher?.onDestroyLivePusher(context, nativeViewId, view)
    }

    /**
     * Forwards each implementation callback to the channel under its matching constant. BGM start
     * and complete carry an empty map because they have no params.
     */
    class ChannelCallback(private val channel: INativeView.EventChannel) : ILivePusher.Callback {

        override fun onStateChange(params: Map<String, Any?>) {
            channel.send(LivePusherNativeView.NATIVE_STATE_CHANGE, params)
        }

        override fun onNetStatus(params: Map<String, Any?>) {
            channel.send(LivePusherNativeView.NATIVE_NET_STATUS, params)
        }

        override fun onAudioVolumeNotify(params: Map<String, Any?>) {
            channel.send(LivePusherNativeView.NATIVE_AUDIO_VOLUME_NOTIFY, params)
        }

        override fun onBgmStart() {
            channel.send(LivePusherNativeView.NATIVE_BGM_START, emptyMap<String, Any?>())
        }

        override fun onBgmProgress(params: Map<String, Any?>) {
            channel.send(LivePusherNativeView.NATIVE_BGM_PROGRESS, params)
        }

        override fun onBgmComplete() {
            channel.send(LivePusherNativeView.NATIVE_BGM_COMPLETE, emptyMap<String, Any?>())
        }

        override fun onError(params: Map<String, Any?>) {
            channel.send(LivePusherNativeView.NATIVE_PUSHER_ERROR, params)
        }

    }

}
