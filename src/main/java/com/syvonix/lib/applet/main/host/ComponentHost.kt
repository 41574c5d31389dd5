/*
 * Embeds one applet host as a component and can swap itself for a freshly built host in the same
 * parent container. Restarts and new starts follow the same path: detach the current view and
 * lifecycle fragment, let HostManager build and register a replacement, add its view to the same
 * parent, then start it. A new start first asks the running applet to close and, if closing is
 * still pending, delays the swap until the close handler calls back. On destroy the host removes
 * its own HostManager entry by appId.
 */
package com.syvonix.lib.applet.main.host

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.lifecycle.LifecycleFragment
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.isFinishingOrDestroyed
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.sdk.component.ComponentCallback

/**
 * 此类为[ComponentCallback]的持有类
 */
class ComponentHost(
        activity: FragmentActivity,
        finAppInfo: FinAppInfo,
        useCache: Boolean,
        isRestart: Boolean,
        registeredApiNameList: List<String>,
        registeredWebApiNameList: List<String>,
        pages: List<String>?,
        error: Error?,
        private val originalFinAppConfig: String,
        private val originalFinAppInfo: String,
        val callback: ComponentCallback
) : Host(
        activity,
        finAppInfo,
        useCache,
        isRestart,
        registeredApiNameList,
        registeredWebApiNameList,
        pages,
        error
) {

    companion object {}

    /**
     * Rebuilds the host from the stored original JSON strings with the new page path and query
     * applied, and does nothing if the modified info comes back null. The config is parsed before
     * anything is removed, so a parse failure returns with the current view still attached.
     * FinAppEnv is set up again after removal and before the new host is created.
     */
    override fun restartApplet(appId: String?, pagePath: String?, query: String?) {
        FLog.d("ComponentHost", "restartApplet pagePath:$pagePath query:$query")
        val finAppInfo = modifyFinAppInfoPath(originalFinAppInfo, pagePath, query)
        if (finAppInfo != null) {
            val finAppConfig: FinAppConfig
            try {
                finAppConfig = gSon.fromJson(originalFinAppConfig, FinAppConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            val hostView = view
            val group: ViewGroup = hostView.parent as ViewGroup
            removeHostView(group)
            FinAppEnv.setup(finAppConfig, useCache)
            createAndAttachHost(
                    group = group,
                    activity = activity,
                    finAppInfo = finAppInfo,
                    useCache = useCache,
                    isRestart = isRestart,
                    pages = pages,
                    error = error,
                    originalFinAppConfig = originalFinAppConfig,
                    originalFinAppInfo = originalFinAppInfo,
                    callback = callback
            )
        }
    }

    /**
     * The finishing hook runs before the base teardown, and only when the activity itself is going
     * away, not when just this view is replaced.
     */
    override fun onDestroy() {
        if (activity.isFinishingOrDestroyed()) {
            onActivityFinishing()
        }
        super.onDestroy()
        HostManager.removeHost(appId)
    }

    fun handleNewStart(
            activity: FragmentActivity,
            finAppInfo: FinAppInfo,
            useCache: Boolean,
            isRestart: Boolean,
            pages: List<String>?,
            error: Error?,
            originalFinAppConfig: String,
            originalFinAppInfo: String,
            callback: ComponentCallback
    ) {
        FLog.d("ComponentHost", "onNewStart")
        var launchUseCache = useCache
        // If the applet is still open, the cache flag is recomputed with canUseCache for this
        // launch and closeApplet is called. canExit is true when closeApplet returns false or when
        // the applet was already closed.
        val canExit: Boolean = if (!appletManager.closeHandler.isClosed()) {
            if (finAppInfo.pendingRecordAppletLaunch) {
                recordAppletLaunch()
            }
            val isMiniAppDir = appletManager.canUseCache(finAppInfo)
            this.useCache = isMiniAppDir
            launchUseCache = isMiniAppDir
            !closeApplet()
        } else {
            true
        }
        var doLaunch = {
            val group = view.parent as ViewGroup
            // 移除 Host
            removeHostView(group)
            // 重新创建并加载 Host
            createAndAttachHost(
                    group = group,
                    activity = activity,
                    finAppInfo = finAppInfo,
                    useCache = launchUseCache,
                    isRestart = isRestart,
                    pages = pages,
                    error = error,
                    originalFinAppConfig = originalFinAppConfig,
                    originalFinAppInfo = originalFinAppInfo,
                    callback = callback
            )
        }
        // While closing is still in progress, the swap is handed to doOnClosed instead of running
        // now, so the old host is not removed mid-close.
        if (canExit) {
            doLaunch()
        } else {
            appletManager.closeHandler.doOnClosed {
                doLaunch()
            }
        }
    }

    /**
     * The new host is registered in HostManager under its appId before its view is added to the
     * group. start is called only after the view is attached.
     */
    private fun createAndAttachHost(
            group: ViewGroup,
            activity: FragmentActivity,
            finAppInfo: FinAppInfo,
            useCache: Boolean,
            isRestart: Boolean,
            pages: List<String>?,
            error: Error?,
            originalFinAppConfig: String,
            originalFinAppInfo: String,
            callback: ComponentCallback
    ) {

        /*
        * 创建 Host
        * */
        val host = HostManager.createHost(
                activity = activity,
                finAppInfo = finAppInfo,
                useCache = useCache,
                isRestart = isRestart,
                pages = pages,
                error = error,

                originalFinAppConfig = originalFinAppConfig,
                originalFinAppInfo = originalFinAppInfo,
                callback = callback
        )
        /*
         * 将 HostView 添加到父容器中
         * */
        group.addView(host.view)
        /*
        * 启动 Host
        * */
        host.start()
    }

    /**
     * 移除生命周期 Fragment，并将 HostView 从父容器中移除
     */
    fun removeHostView(group: ViewGroup? = null) {
        // The fragment is removed with commitNowAllowingStateLoss, so the removal runs
        // synchronously, even after the activity has saved its state, before the view is detached.
        val supportFragmentManager = activity.supportFragmentManager
        val fragment = supportFragmentManager.findFragmentByTag("lifecycle_host_fragment_tag")
        (fragment as? LifecycleFragment)?.let { lifecycleFragment ->
            supportFragmentManager.beginTransaction()
                    .remove(lifecycleFragment)
                    .commitNowAllowingStateLoss()
        }
        (group ?: view.parent as ViewGroup).removeView(view)
    }
}
