/*
 * Decides how an applet that is already loaded resumes on a hot launch, after an optional check
 * for a newer applet or framework version. onLaunch runs the parent step and then
 * checkForceUpdate. The version check runs only when the controller has the applet cached, force
 * update is set and the applet is not a local interface applet. In that case loadApplet queries
 * the remote info on a background task. A detected change calls hasNewVersion instead of resuming;
 * otherwise startHotLaunch runs.
 */
package com.syvonix.lib.applet.main.launch

import android.view.View
import android.widget.RelativeLayout
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.main.launch.info.AppletInfoLoader
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.ext.runWeakTask
import com.syvonix.lib.applet.rest.model.ApiError
import com.syvonix.lib.applet.service.framework.FrameworkInfoLoader
import java.util.concurrent.CountDownLatch

class HotLaunchHandler constructor(
    host: Host,
    private val hasNewVersion: () -> Unit
) : AbstractAppletLauncher(host) {

    /**
     * Offline web applets resume only when the controller has them cached. Other applets resume
     * only while the controller is running or paused, and nothing happens otherwise. Games restart
     * with "hot_start"; the rest turn on the page stack loader and flag the controller as hot
     * launched.
     */
    private fun startHotLaunch() {
        if (appInfo.isOfflineWeb) {
            if (launchController.isCached) {
                recordLaunchMetrics()
                callbacks.onAppHotLaunchStart()
                launchController.start("hot_start", "", null)
            }
        } else if (launchController.isRunning || launchController.isPaused) {
            recordLaunchMetrics()
            callbacks.onAppHotLaunchStart()
            if (appInfo.isGame) {
                launchController.start("hot_start", "", null)
            } else {
                pageStack?.setLoading(true)
                launchController.setHotLaunch(true)
            }
        }
    }

    private fun checkForceUpdate() {
        if (launchController.isCached && appInfo.isForceUpdate && !appInfo.isLocalInterfaceApplet) {
            // done(true) arrives on the background task, so the branch is posted to the UI thread.
            loadApplet { isNewVersion ->
                activity.runOnUiThread {
                    if (isNewVersion) {
                        hasNewVersion.invoke()
                    } else {
                        startHotLaunch()
                    }
                }
            }
        } else {
            startHotLaunch()
        }
    }

    override fun onLaunch() {
        super.onLaunch()
        checkForceUpdate()
    }

    /**
     * Calls done with false if no stored applet exists or if every remote check matches. It calls
     * done with true once any check reports a change. If an error arrives first, done is never
     * called and the controller shows the error.
     */
    private fun loadApplet(done: (Boolean) -> Unit) {
        val appId = appInfo.appId
        val appType = appInfo.appType

        val oldApplet = appletStore.dao.queryApplet(appId, appType)
        if (oldApplet == null) {
            done.invoke(false)
            return
        }
        var hasSplashViewAdded = false
        var capsuleViewVisible = false
        splashView?.also {
            // A splash that is already attached is left alone. Otherwise it is inserted at child
            // index 1 of the host page, filling it, and the capsule is hidden after its visibility
            // is saved.
            if (it.parent == null) {
                hasSplashViewAdded = true

                it.visibility = View.VISIBLE

                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // Add the splash view
                host.page.addView(it, 1, layoutParams)

                capsuleView?.also { cv ->
                    capsuleViewVisible = cv.isVisible
                    cv.setVisible(false, null)
                }
            }
        }
        runWeakTask {
            val offlineWeb = appInfo.isOfflineWeb
            // Offline web applets only check the applet info, others also check the framework
            val size = if (offlineWeb) 1 else 2
            // The latch holds one count per check. For a normal applet it starts at 2: a matching
            // result drops it to 1, while a change or an error drains it to 0 at once, so await
            // returns without the other check.
            val latch = CountDownLatch(size)
            var newVersion = false
            var apiError: ApiError? = null
            AppletInfoLoader.getAppletInfo(host, apiService, oldApplet, onSuccess = {
                synchronized(latch) {
                    if (latch.count != 0L) {
                        if (AppletInfoLoader.checkAppletUpdate(oldApplet, it)) {
                            newVersion = true
                            for (i in 0 until latch.count) {
                                latch.countDown()
                            }
                        } else {
                            latch.countDown()
                        }
                    }
                }
            }, onError = {
                synchronized(latch) {
                    if (latch.count != 0L) {
                        apiError = it
                        for (i in 0 until latch.count) {
                            latch.countDown()
                        }
                    }
                }
            })

            if (!offlineWeb) {
                FrameworkInfoLoader(activity.application, config, null).getFrameworkInfo(
                    appInfo.from,
                    oldApplet,
                    launchParams,
                    false,
                    appInfo.extraData,
                    onSuccess = {
                        synchronized(latch) {
                            if (latch.count != 0L) {
                                // A missing stored framework info counts as a change, as does any
                                // difference in downMd5 or ftpkgSha256.
                                if (oldApplet.frameworkInfo?.let { info ->
                                    info.downMd5 == it.downMd5
                                            && info.ftpkgSha256 == it.ftpkgSha256
                                } != true) {
                                    newVersion = true
                                    for (i in 0 until latch.count) {
                                        latch.countDown()
                                    }
                                } else {
                                    latch.countDown()
                                }
                            }
                        }
                    }, onError = { failureInfo, code ->
                        synchronized(latch) {
                            if (latch.count != 0L) {
                                apiError = ApiError.withError(failureInfo, code)
                                for (i in 0 until latch.count) {
                                    latch.countDown()
                                }
                            }
                        }
                    })
            }

            // Blocks the background task until both checks have reported or one of them has
            // drained the latch.
            latch.await()

            if (newVersion) {
                done.invoke(true)
            } else {
                activity.runOnUiThread {
                    val error = apiError
                    if (error != null) {
                        launchController.showError(
                            Error(
                                error.getErrorLocalCode(activity),
                                error.getErrorTitle(activity),
                                error.getErrorMsg(activity)
                            ),
                            false
                        )
                    } else {
                        // showLaunch runs and the capsule's saved visibility is restored only when
                        // this method attached the splash.
                        if (hasSplashViewAdded) {
                            showLaunch()
                            capsuleView?.setVisible(capsuleViewVisible, null)
                        }
                        done.invoke(false)
                    }
                }
            }
        }
    }

}
