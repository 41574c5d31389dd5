package com.syvonix.lib.applet.service

import android.webkit.ValueCallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.utils.StorageUtil
import java.io.File

/** The engine the applet's service (its JS side) runs in. */
interface IJSEngine : JSBridgeSender {

    fun start()

    /** Starts the service over, as a new one. */
    fun reset()

    fun release()

    fun destroy()

    /** The text of one of the applet's files, by its path in the applet; empty where it has none. */
    fun readFile(path: String): String

    /** Runs the service scripts of the applet's [packages]; [valueCallback] hears when they have run. */
    fun loadPackages(packages: List<Package>, valueCallback: ValueCallback<String>)

    /** The engine is gone (destroyed, or its process died): the activity must be made again to run the applet. */
    fun needsRecreate(): Boolean

    /** Runs [action] once the service is ready, at once if it is. */
    fun doOnReady(action: () -> Unit)

    /** A page holds the engine's view. */
    fun isAttachedToPage(): Boolean
}

/** The file at [path] in the folder the applet's package is unpacked to. */
internal fun readAppletFile(host: Host, path: String): String {
    val info = host.finAppInfo
    val dir = StorageUtil.getMiniAppSourceDir(host.activity, info.finStoreConfig.storeName, info.frameworkVersion, info.appId)
    val file = File(dir, path.removePrefix("/"))
    return if (file.isFile) file.readText() else ""
}

/** The service script of each package, in order. */
internal fun packageServiceScripts(packages: List<Package>): List<String> = packages.map { "${it.root.trim('/')}/app-service.js" }
