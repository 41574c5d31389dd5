/*
 * Keeps a process-wide registry of ComponentHost instances keyed by appId. It is filled when a
 * host is created and cleared from the host's own onDestroy. createHost snapshots the names of the
 * extension and web APIs registered with FinAppClient at that moment and hands them to the new
 * host.
 */
package com.syvonix.lib.applet.main.host

import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.sdk.component.ComponentCallback
import java.util.WeakHashMap

/**
 * [ComponentHost]的管理容器
 */
object HostManager {

    /**
     * AppId 与 [ComponentHost] 的对应关系
     */
    private val hostMap: WeakHashMap<String, ComponentHost> by lazy {
        // Keys are held weakly, so an entry can vanish once nothing else strongly references its
        // appId string, and getHost then returns null.
        WeakHashMap<String, ComponentHost>()
    }

    /**
     * 移除指定的 [ComponentHost]
     */
    fun removeHost(appId: String) = hostMap.remove(appId)

    /**
     * 创建 [ComponentHost] 并按 AppId 缓存
     */
    fun createHost(
            activity: FragmentActivity,
            finAppInfo: FinAppInfo,
            useCache: Boolean,
            isRestart: Boolean,
            pages: List<String>?,
            error: Error?,
            originalFinAppConfig: String,
            originalFinAppInfo: String,
            callback: ComponentCallback
    ): ComponentHost {
        // The key sets are copied with toList, so APIs registered after this call are not seen by
        // the host.
        val extensionApiManager = FinAppClient.extensionApiManager
        val registeredApis = extensionApiManager.registeredApis
        val registeredApiNames = registeredApis.keys

        val extensionWebApiManager = FinAppClient.extensionWebApiManager
        val registeredWebApis = extensionWebApiManager.registeredApis
        val registeredWebApiNames = registeredWebApis.keys

        // A second host created for the same appId replaces the earlier entry.
        return ComponentHost(
                activity = activity,
                finAppInfo = finAppInfo,
                useCache = useCache,
                isRestart = isRestart,
                registeredApiNameList = registeredApiNames.toList(),
                registeredWebApiNameList = registeredWebApiNames.toList(),
                pages = pages,
                error = error,
                originalFinAppConfig = originalFinAppConfig,
                originalFinAppInfo = originalFinAppInfo,
                callback = callback
        ).apply {
            // 缓存当前 Host
            hostMap[finAppInfo.appId] = this
        }
    }

    fun getHost(appId: String) = hostMap[appId]

}
