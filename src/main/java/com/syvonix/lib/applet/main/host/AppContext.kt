package com.syvonix.lib.applet.main.host

import android.content.ContextWrapper
import android.webkit.WebView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.performance.PerformanceManagerImpl
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.sdk.api.IAppletPerformanceManager
import com.syvonix.lib.applet.utils.DownloadCallback
import com.syvonix.lib.applet.utils.FileDownloader
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.StorageUtil
import java.io.File
import java.io.IOException

/** The application context of one host, with the managers its applet shares. */
class AppContext(host: Host) : ContextWrapper(host.activity.applicationContext) {

    private val performances: IAppletPerformanceManager by lazy { PerformanceManagerImpl(host) }
    private val webViews by lazy { WebViewManager(host) }

    /** The applet's package: where it is unpacked and how its sub-packages load (not the system's package manager). */
    @get:JvmName("getAppletPackageManager")
    val packageManager: PackageManager by lazy { PackageManager(host) }

    fun getPerformanceManager() = performances

    fun getWebViewManager() = webViews

    /** Keeps a web view made ahead of the applet's next page. */
    class WebViewManager(private val host: Host) {

        @Volatile
        private var preloaded: WebView? = null

        fun preloadWebView(finAppInfo: FinAppInfo, from: String) {
            host.activity.runOnUiThread { if (preloaded == null) preloaded = WebView(host.activity) }
        }
    }

    class PackageManager(private val host: Host) {

        /** An applet whose info lists its sub-packages loads in sub-packages. */
        fun isSubpackagesLoad(): Boolean = host.finAppInfo.packages != null

        /** The folder the applet's package is unpacked into and runs from. */
        fun getUnzipDir(): File = host.finAppInfo.let {
            StorageUtil.getMiniAppSourceDir(host.activity, it.finStoreConfig.storeName, it.frameworkVersion, it.appId)
        }

        /** The JS engine the applet's packages are set to run on ("j2v8", "webview"); null where they name none. */
        @Volatile
        var engine: String? = null

        fun engineSetting(): String? = engine

        /**
         * Unpacks the sub-packages the applet comes with (the assets "<appId>/<name>.zip") into its unzip dir,
         * in order; the first that fails ends the load.
         */
        fun loadPackages(packages: List<Package>, callback: (Boolean, Int?, String?) -> Unit) {
            val activity = host.activity
            val appId = host.finAppInfo.appId.orEmpty()
            val archiveDir = StorageUtil.getLocalAssetsAppDir(activity, host.finAppInfo)
            for (pkg in packages) {
                val archivePath = archiveDir + "${pkg.name}.zip"
                try {
                    FileUtils.copyToFile(activity.assets.open("$appId/${pkg.name}.zip"), archivePath)
                } catch (e: IOException) {
                    callback(false, 13015, activity.getString(R.string.fin_applet_path_null))
                    return
                }
                var error: String? = null
                FileDownloader.unzip(archivePath, getUnzipDir().absolutePath, HashUtils.hash("miniprogram$appId"),
                    object : DownloadCallback {
                        override fun onFailure(e: String) {
                            error = e
                        }

                        override fun onSuccess() {}
                    })
                if (error != null) {
                    callback(false, 13004, activity.getString(R.string.fin_applet_unzip_failed))
                    return
                }
            }
            callback(true, null, null)
        }
    }
}
