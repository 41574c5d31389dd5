/*
 * Hosts a live player as a native view in the same way as the camera view. The class configured
 * under "live-player" is instantiated and asked for its view, and an event handler is created for
 * whichever view is returned. The livePlayer and eventHandler fields set in onCreateView serve the
 * destroy, update and task methods, each of which does nothing while its field is null. Task names
 * are matched exactly and case-sensitively, so "livePlayerPlay" and "liveplayerPause" must arrive
 * spelled just as written.
 */
package com.syvonix.lib.applet.livepusher

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePlayer
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.LivePlayerParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
class LivePlayerNativeView(private val host: Host) : INativeView {

    private var livePlayer: ILivePlayer? = null
    private var eventHandler: ILivePlayer.EventHandler? = null

    override fun onCreateView(context: Context, params: ShowNativeViewParams, eventChannel: INativeView.EventChannel): View {
        host.getNativeViewClassNames()?.get("live-player")?.let {
            // Prefer a constructor taking the Host, otherwise use the no-arg constructor
            livePlayer = Class.forName(it).let { clazz ->
                try {
                    // Tries a public constructor taking Host first. Any exception from the lookup,
                    // the constructor itself or the cast gives null, and the no-arg constructor is
                    // used instead.
                    clazz.getConstructor(Host::class.java).newInstance(host) as ILivePlayer
                } catch (e: Exception) {
                    null
                } ?: clazz.newInstance()
            } as ILivePlayer
        }
        // If no class name is configured, livePlayer keeps its previous value and nothing new is
        // instantiated.
        livePlayer?.let {
            // Serializing and re-parsing with Gson binds the untyped params map onto
            // LivePlayerParams, ignoring unknown keys.
            val livePlayerParams = gSon.fromJson(gSon.toJson(params.params), LivePlayerParams::class.java)
            val livePlayerView = it.onCreateLivePlayer(
                context, livePlayerParams, params, LivePlayerCallback(eventChannel)
            )
            // When the player returns null, control drops to the placeholder path instead of
            // returning here.
            if (livePlayerView != null) {
                eventHandler = livePlayer?.onCreateEventHandler(context, params.nativeViewId, livePlayerView)
                return livePlayerView
            }
        }
        // Fall back to an empty view when no player view could be created
        return View(context).also {
            // Even the empty placeholder gets an event handler, so tasks can still reach a player
            // that produced no view.
            eventHandler = livePlayer?.onCreateEventHandler(context, params.nativeViewId, it)
        }
    }

    override fun onDestroyView(context: Context, nativeViewId: String, view: View) {
        livePlayer?.onDestroyLivePlayer(context, nativeViewId, view)
    }

    override fun onInvokeNativeViewTask(context: Context, invokeNativeViewTaskParams: InvokeNativeViewTaskParams, nativeView: View, callback: INativeView.ICallback) {
        // Event names outside this list fall through silently, and the callback is not invoked
        // here.
        when (invokeNativeViewTaskParams.eventName) {
            "livePlayerExitFullScreen" -> {
                eventHandler?.livePlayerExitFullScreen(invokeNativeViewTaskParams.data, callback)
            }
            "livePlayerExitPictureInPicture" -> {
                eventHandler?.livePlayerExitPictureInPicture(invokeNativeViewTaskParams.data, callback)
            }
            "livePlayerMute" -> {
                eventHandler?.livePlayerMute(invokeNativeViewTaskParams.data, callback)
            }
            "livePlayerPlay" -> {
                eventHandler?.livePlayerPlay(invokeNativeViewTaskParams.data, callback)
            }
            "liveplayerPause" -> {
                eventHandler?.liveplayerPause(invokeNativeViewTaskParams.data, callback)
            }
            "liveplayerRequestFullScreen" -> {
                eventHandler?.liveplayerRequestFullScreen(invokeNativeViewTaskParams.data, callback)
            }
            "liveplayerResume" -> {
                eventHandler?.liveplayerResume(invokeNativeViewTaskParams.data, callback)
            }
            "liveplayerSnapshot" -> {
                eventHandler?.liveplayerSnapshot(invokeNativeViewTaskParams.data, callback)
            }
            "liveplayerStop" -> {
                eventHandler?.liveplayerStop(invokeNativeViewTaskParams.data, callback)
            }
        }
    }

    override fun onUpdateView(context: Context, params: ShowNativeViewParams, view: View) {
        // A null or empty params map becomes null instead of a default LivePlayerParams. The full
        // ShowNativeViewParams and the existing view are always forwarded alongside it.
        livePlayer?.onUpdateLivePlayer(context, params.params?.takeIf { it.isNotEmpty() }?.let {
            gSon.fromJson(gSon.toJson(params.params), LivePlayerParams::class.java)
        }, params, view)
    }
}
