package com.syvonix.lib.applet.main.launch

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.main.startFinAppletTypeInfoActivity
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.common.getEventRecorder

/**
 * An applet's launch on its host: whether its package is on the device and whether it runs, its
 * starts and why it could not start.
 */
class LaunchController(private val host: Host) {

    private val state: Lifecycle.State get() = host.activity.lifecycle.currentState

    /** The applet's package is unpacked on the device. */
    val isCached: Boolean get() = host.appletManager.canUseCache(host.finAppInfo)

    /** The applet is loaded and shows. */
    val isRunning: Boolean get() = host.appletLoader.isLoaded() && state.isAtLeast(Lifecycle.State.RESUMED)

    /** The applet is loaded and its activity is in the background. */
    val isPaused: Boolean get() = host.appletLoader.isLoaded() && !isRunning && state.isAtLeast(Lifecycle.State.CREATED)

    var isHotLaunch = false
        private set

    /** Records a start of the applet ([startType]: "hot_start", ...) on [path], timed from its start time. */
    fun start(startType: String, path: String, desc: String?) {
        val info = host.finAppInfo
        val now = System.currentTimeMillis()
        getEventRecorder().recordAppletStart(host.appId, info.appVersion, info.sequence, info.isGrayVersion,
            info.frameworkVersion, info.groupId, info.finStoreConfig.apiServer, now - info.startTime, desc.orEmpty(),
            now, startType, path, info.from)
    }

    /** A hot launch shows the pages again: once the activity resumes, the page stack's loading ends and the start is recorded. */
    fun setHotLaunch(hotLaunch: Boolean) {
        isHotLaunch = hotLaunch
        if (!hotLaunch) return
        host.activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                isHotLaunch = false
                host.pageManager?.setLoading(false)
                start("hot_start", host.currentPage()?.pageCore?.path.orEmpty(), null)
            }
        })
    }

    /** Shows why the applet could not start on the SDK's error screen; with [close] the applet closes too. */
    fun showError(error: Error, close: Boolean) {
        host.activity.startFinAppletTypeInfoActivity(host.appId, error)
        if (close) host.closeApplet(false)
    }
}
