package com.syvonix.lib.applet.modules.base

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syvonix.lib.applet.lifecycle.LifecycleRegistry
import com.syvonix.lib.applet.modules.ext.CallbackUtils
import com.syvonix.lib.applet.modules.ext.setStatusBarTransparent
import com.syvonix.lib.applet.utils.OrientationUtil
import java.util.concurrent.CopyOnWriteArrayList

/** The base of the SDK's screens: each names the status bar style it is drawn with. */
open class BaseActivity : AppCompatActivity() {

    enum class StatusBarStyle { DEFAULT, TRANSPARENT_FRONT_LIGHT }

    /** Told when the screen turns or changes size (a configuration change the screen handles itself). */
    interface Callback {
        fun onOrientationChanged(orientation: Int)

        fun onSizeChanged(width: Int, height: Int)
    }

    /** The SDK's observers of this screen's lifecycle (orientation observers, their cleanup). */
    val lifecycleRegistry = LifecycleRegistry()

    private val callbacks = CopyOnWriteArrayList<Callback>()
    private var lastConfiguration: Configuration? = null

    fun getOrientation(): Int = resources.configuration.orientation

    fun addCallback(callback: Callback) {
        callbacks.addIfAbsent(callback)
    }

    open fun initStatusBarStyle(): StatusBarStyle = StatusBarStyle.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationUtil.applyOrientation(this)
        lastConfiguration = Configuration(resources.configuration)
        if (initStatusBarStyle() == StatusBarStyle.TRANSPARENT_FRONT_LIGHT) {
            setStatusBarTransparent(Color.WHITE, Color.TRANSPARENT)
        }
    }

    // After the subclass's onCreate, so what it registered there is told too.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        lifecycleRegistry.onCreate()
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.onStart()
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.onResume()
    }

    override fun onPause() {
        super.onPause()
        lifecycleRegistry.onPause()
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val last = lastConfiguration
        lastConfiguration = Configuration(newConfig)
        if (last?.orientation != newConfig.orientation) {
            CallbackUtils.forEach(callbacks) { it.onOrientationChanged(newConfig.orientation) }
        }
        if (last?.screenWidthDp != newConfig.screenWidthDp || last?.screenHeightDp != newConfig.screenHeightDp) {
            val density = resources.displayMetrics.density
            CallbackUtils.forEach(callbacks) {
                it.onSizeChanged((newConfig.screenWidthDp * density).toInt(), (newConfig.screenHeightDp * density).toInt())
            }
        }
    }
}
