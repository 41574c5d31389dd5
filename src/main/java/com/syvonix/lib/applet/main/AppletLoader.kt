package com.syvonix.lib.applet.main

import android.content.Intent
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.service.IJSEngine
import com.syvonix.lib.applet.utils.StorageUtil
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException

/**
 * Loads an applet from its package on the device (the folder its store unpacked it to): its app
 * config (app.json: pages, entryPagePath, tabBar) goes to the host, its service script to the host's JS
 * engine; it gives its pages' addresses.
 */
class AppletLoader(private val host: Host) {

    /** The APIs the applet's pages call. */
    val apisManager: ApisManager get() = host.apisManager

    private var loaded = false

    fun getJsEngine(): IJSEngine = host.jsEngine

    /** Whether the loader has started the applet's service. */
    fun hasJsEngine(): Boolean = loaded

    fun isLoaded(): Boolean = loaded

    /** The folder of [finAppInfo]'s package. */
    fun getSourceDir(finAppInfo: FinAppInfo = host.finAppInfo): File = StorageUtil.getMiniAppSourceDir(
        host.activity, finAppInfo.finStoreConfig.storeName, finAppInfo.frameworkVersion, finAppInfo.appId)

    /** The address a page's web view loads for [path] (a page of the package, with its query). */
    fun getPageUrl(path: String): String = "file://" + getSourceDir().absolutePath + "/" + path.removePrefix("/")

    /** [finAppInfo] once its package is found on the device; throws where it is not. */
    fun prepareFinAppInfo(finAppInfo: FinAppInfo): FinAppInfo {
        val config = File(getSourceDir(finAppInfo), APP_CONFIG)
        if (!config.isFile) throw FileNotFoundException("no package for ${finAppInfo.appId}: $config")
        return finAppInfo
    }

    /** Reads the package: the host gets its app config, the service runs the package's script. */
    fun load() {
        val dir = getSourceDir(prepareFinAppInfo(host.finAppInfo))
        val json = JSONObject(File(dir, APP_CONFIG).readText())
        val pages = json.optJSONArray("pages")?.let { array -> (0 until array.length()).map { array.getString(it) } }
        host.setAppConfig(AppConfig(host.appId, pages ?: emptyList(), json.optString("entryPagePath", "")).apply {
            darkMode = json.optBoolean("darkmode")
            tabBar = json.optJSONObject("tabBar")
        })
        host.jsEngine.loadPackages(listOf(Package())) { FLog.d(TAG, "service of ${host.appId} loaded") }
        loaded = true
    }

    /** A new start of the running applet: the page it names, if any, opens in place of the stack. */
    fun onNewIntent(intent: Intent) {
        val page = intent.finAppInfo?.startParams?.pageURL
        if (!page.isNullOrEmpty()) host.getPageManager()?.reLaunch(page)
    }

    private companion object {
        const val TAG = "AppletLoader"
        const val APP_CONFIG = "app.json"
    }
}
