/*
 * Reports device rotation changes to the game service and lets the game request an orientation.
 * Two sources feed dispatchOrientation: a configuration hook that fires when the configuration
 * orientation flips, and a sensor listener that also catches turns between the two landscape
 * sides, which leave that orientation unchanged. Both compare against the shared rotation field
 * and update it after dispatching, so each new rotation is reported once. The hook is attached in
 * onCreate and removed in onDestroy, and the sensor is enabled in onResume and disabled in
 * onPause. All of this happens only for game apps.
 */
package com.syvonix.lib.applet.api.game

import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.Surface
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.invoke.ApiHandler
import com.syvonix.lib.applet.interfaces.invoke.JsonApiHandler
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.orientation.ConfigurationHookFragment
import org.json.JSONObject

class GameConfigModule(activity: FinAppHomeActivity) : GameModule(activity) {

    override fun getHandlers(): Map<String, ApiHandler> = supportedActions

    private val hooker by lazy { ConfigurationHookFragment.getOrCreate(activity) }

    private val hookerCallback by lazy {
        object : ConfigurationHookFragment.ConfigurationListener {
            /**
             * Captured when the listener is first built, which is in onCreate, and used to skip
             * configuration changes that keep the same orientation.
             */
            private var orientation: Int = activity.resources.configuration.orientation
            override fun onConfigurationChanged(newConfig: Configuration) {
                val newOrientation = newConfig.orientation
                if (newOrientation != orientation) {
                    val rotation = activity.windowManager.defaultDisplay.rotation
                    if (rotation != this@GameConfigModule.rotation) {
                        dispatchOrientation(rotation)
                        // Updated even when dispatchOrientation skips a rotation, so a later turn
                        // back from ROTATION_180 is still compared against the rotation actually
                        // seen.
                        this@GameConfigModule.rotation = rotation
                    }
                    orientation = newOrientation
                }
            }
        }
    }

    private val orientationEventListener by lazy {
        object : OrientationEventListener(activity) {
            override fun onOrientationChanged(orientation: Int) {
                // Readings without an angle are dropped. Otherwise the angle itself is unused; the
                // reading only triggers a check of the display rotation.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
                val rotation = activity.windowManager.defaultDisplay.rotation
                if (rotation != this@GameConfigModule.rotation) {
                    dispatchOrientation(rotation)
                    this@GameConfigModule.rotation = rotation
                }
            }
        }
    }

    /**
     * Holds the last rotation seen, starting with the display rotation at construction, and both
     * listeners read and write it.
     */
    private var rotation = activity.windowManager.defaultDisplay.rotation

    private val supportedActions by lazy {
        mapOf(
            "setDeviceOrientation" to object : JsonApiHandler() {
                override fun onInvokeAsync(event: String, data: JSONObject, callback: ICallback) {
                    try {
                        val jsonStr = data.optString("value")
                        // Success is reported only when the game manager runs the completion
                        // block. An exception thrown while starting the request becomes a failure
                        // callback instead.
                        gameManager.setDeviceOrientation(jsonStr) {
                            callback.onSuccess(apiOk(event))
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        callback.onFail(apiFail(event, t))
                    }
                }
            }
        )
    }

    override fun onCreate() {
        super.onCreate()
        if (isGame()) {
            hooker.addListener(hookerCallback)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isGame()) {
            hooker.removeListener(hookerCallback)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isGame()) {
            orientationEventListener.disable()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isGame()) {
            orientationEventListener.enable()
        }
    }

    // Reports the new orientation to the service; ROTATION_180 is not reported.
    private fun dispatchOrientation(rotation: Int) {
        val value = when (rotation) {
            Surface.ROTATION_0 -> "portrait"
            Surface.ROTATION_90 -> "landscape"
            Surface.ROTATION_270 -> "landscapeReverse"
            else -> return
        }
        gameManager.sendEvent("onDeviceOrientationChange", JSONObject().put("value", value).toString())
    }

}
