/*
 * Puts a mini-program's package into local storage before launch, and skips the work when a stored
 * record says it is already current. sync reads the fields of host.finAppInfo, then takes one of
 * two paths. In subpackage mode it hands bundled packages to loadPackages. In whole-package mode
 * it copies a bundled zip from assets and then unpacks with either Decompressor or
 * FileDownloader.unzip. needsUpdate compares against the record that saveInfo writes through
 * StorageUtil. That record is keyed by store name, framework version and appId. Every result goes
 * through SyncCallbackWrapper, while progress calls go straight to the caller's callback.
 */
package com.syvonix.lib.applet.sync

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.compress.decompress.Decompressor
import com.syvonix.lib.applet.model.FinAppUnzippedInfo
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.ext.defaultIfEmpty
import com.syvonix.lib.applet.modules.ext.isFinishingOrDestroyed
import com.syvonix.lib.applet.modules.ext.runWeakTask
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.DownloadCallback
import com.syvonix.lib.applet.utils.FileDownloader
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.StorageUtil
import java.io.File
import java.io.IOException

class AppSyncManager {

    /**
     * Adapts the caller's FinSimpleCallback to the (success, code, message) function type, so the
     * same object serves sync and packageManager.loadPackages.
     */
    private class SyncCallbackWrapper(
        private val activity: FragmentActivity,
        private val callback: FinSimpleCallback<Any>
    ) : (Boolean, Int?, String?) -> Unit {

        override fun invoke(
            success: Boolean,
            code: Int?,
            message: String?
        ) {
            dispatchResult(success, code, message)
        }

        private fun dispatchResult(success: Boolean, code: Int?, message: String?) {
            // Delivery is posted to the UI thread and dropped if the activity is finishing or
            // destroyed. A failure missing its code or its message becomes onError(-1) with an
            // empty message, e.g. (false, 13004, null) reports -1.
            activity.runOnUiThread {
                if (activity.isFinishingOrDestroyed()) {
                    return@runOnUiThread
                }
                if (success) {
                    callback.onSuccess(Unit)
                } else {
                    if (code != null && message != null) {
                        callback.onError(code, message)
                    } else {
                        callback.onError(-1, "")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Writes the record that needsUpdate reads back; store name, framework version and appId
         * must match the ones used there, or the next sync finds no record and redoes the work.
         */
        fun saveInfo(
            context: Context,
            appId: String,
            appType: String,
            appVersion: String,
            appMd5: String,
            appFtpkgSha256: String,
            finAppStoreName: String,
            frameworkVersion: String,
            subpackagesLoad: Boolean
        ) {
            val unzippedInfo = FinAppUnzippedInfo(
                appId,
                appType,
                appVersion,
                appMd5,
                appFtpkgSha256,
                subpackagesLoad
            )
            StorageUtil.saveUnzippedInfo(context, finAppStoreName, frameworkVersion, appId, unzippedInfo)
        }
    }

    //小程序同步到本地
    fun sync(
        host: Host,
        callback: FinSimpleCallback<Any>
    ) {
        val activity = host.activity
        val resultCallback = SyncCallbackWrapper(activity, callback)
        runWeakTask {
            val finAppInfo = host.finAppInfo

            // Missing fields become empty strings so they can be stored and compared; when both
            // the stored and incoming sha256 are empty, needsUpdate falls back to md5.
            val appId = finAppInfo.appId ?: ""
            val appType = finAppInfo.appType ?: ""
            val appVersion = finAppInfo.appVersion ?: ""
            val appMd5 = finAppInfo.md5 ?: ""
            val appFtpkgSha256 = finAppInfo.ftpkgSha256 ?: ""
            // A var because a bundled applet replaces it with the path of its copied zip, or with
            // null if copying fails.
            var downloadUrl: String? = finAppInfo.appPath
            val finAppStoreName = finAppInfo.finStoreConfig.storeName
            val localLoad = finAppInfo.isLocalAssetsApplet
            val frameworkVersion = finAppInfo.frameworkVersion
            val subpackages = finAppInfo.packages
            val packageManager = host.getAppContext().packageManager

            // Directory of the unpacked applet, deleted before any reinstall; in the Decompressor
            // branch the variable is repointed at the archive file.
            var targetPath = StorageUtil.getMiniAppSourceDir(
                activity,
                finAppStoreName,
                frameworkVersion,
                appId
            ).absolutePath

            // Subpackage mode needs the package list; a null or empty list fails with 13017 before
            // anything on disk is touched.
            if (packageManager.isSubpackagesLoad()) {
                if (subpackages.isNullOrEmpty()) {
                    resultCallback.invoke(
                        false,
                        13017,
                        activity.getString(R.string.fin_applet_package_json_null).defaultIfEmpty()
                    )
                    return@runWeakTask
                }
                if (localLoad) {
                    // Bundled applets hand the whole list to loadPackages, which reports through
                    // resultCallback itself; no record is saved here.
                    packageManager.loadPackages(subpackages, resultCallback)
                } else {
                    // Passing true means a record written in whole-package mode never matches, so
                    // switching modes always counts as an update.
                    if (!needsUpdate(
                            activity,
                            appId,
                            appType,
                            appVersion,
                            appMd5,
                            appFtpkgSha256,
                            finAppStoreName,
                            frameworkVersion,
                            true
                        )
                    ) {
                        resultCallback.invoke(true, null, null)
                    } else {
                        // On an update the old source dir is removed and the new record saved,
                        // then success is reported with nothing unpacked in this method.
                        FileUtils.delete(targetPath)
                        saveInfo(
                            activity,
                            appId,
                            appType,
                            appVersion,
                            appMd5,
                            appFtpkgSha256,
                            finAppStoreName,
                            frameworkVersion,
                            true
                        )
                        resultCallback.invoke(true, null, null)
                    }
                }
            } else {

                // 不需要更新,直接启动小程序
                if (!needsUpdate(
                        activity,
                        appId,
                        appType,
                        appVersion,
                        appMd5,
                        appFtpkgSha256,
                        finAppStoreName,
                        frameworkVersion,
                        false
                    )
                ) {
                    resultCallback.invoke(true, null, null)
                    return@runWeakTask
                }

                if (localLoad) {
                    try {
                        // The bundled zip is found in assets by appId, e.g. appId "demo" opens
                        // "demo.zip" and copies it under the local assets app dir with the same
                        // name; an IOException leaves downloadUrl null.
                        val inFilePath = "$appId.zip"
                        val ins = activity.assets.open(inFilePath)
                        downloadUrl = StorageUtil.getLocalAssetsAppDir(
                            activity,
                            finAppInfo
                        ) + inFilePath
                        FileUtils.copyToFile(ins, downloadUrl)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        downloadUrl = null
                    }
                }

                // Catches both a failed asset copy and a null or blank appPath from a remote
                // applet.
                if (downloadUrl.isNullOrBlank()) {
                    // 下载路径为null，报错
                    resultCallback.invoke(
                        false,
                        13015,
                        activity.getString(R.string.fin_applet_path_null).defaultIfEmpty()
                    )
                    return@runWeakTask
                }

                val compressedDir = packageManager.getUnzipDir()

                // True sends the archive through Decompressor, which returns an error code; false
                // unzips downloadUrl into targetPath via FileDownloader and finishes in
                // unzipCallback.
                val compression = Decompressor.isSupported(appId)

                // Used only by the FileDownloader branch. On success it sends progress 104 with
                // the zip's byte length at downloadUrl as text, reports success, then saves the
                // record so the next sync is skipped.
                val unzipCallback = object : DownloadCallback {
                    override fun onFailure(e: String) {
                        FLog.d(
                            "FinAppSyncManager",
                            "onFailure : $e"
                        )
                        // FileDownloader's failure text is only logged; the caller gets 13004 and
                        // the localized unzip-failed message.
                        resultCallback.invoke(
                            false,
                            13004,
                            activity.getString(R.string.fin_applet_unzip_failed)
                        )
                    }

                    override fun onSuccess() {
                        FLog.d(
                            "FinAppSyncManager",
                            "onSuccess"
                        )
                        callback.onProgress(104, File(downloadUrl).length().toString())

                        resultCallback.invoke(true, null, null)

                        saveInfo(
                            activity,
                            appId,
                            appType,
                            appVersion,
                            appMd5,
                            appFtpkgSha256,
                            finAppStoreName,
                            frameworkVersion,
                            false
                        )
                    }
                }

                if (compression) {
                    FileUtils.delete(targetPath)
                    // Both branches send progress 103, with no payload, before unpacking starts.
                    callback.onProgress(103, null)

                    // The archive path is built from store, appId, type, version and md5 plus the
                    // archive name, so a new version or md5 reads a different file.
                    targetPath =
                        StorageUtil.getAppArchiveDir(
                            activity,
                            finAppStoreName,
                            appId,
                            appType,
                            appVersion,
                            appMd5
                        ) +
                                FileUtils.getAppArchiveName(appId, true)
                    val localZipFile = File(targetPath)
                    val decompress = Decompressor.getInstance()
                    val unzipErrorCode = decompress.makeDecompress(
                        localZipFile.absolutePath,
                        compressedDir.absolutePath
                    )
                    // Only 0 counts as success; any other code reports 13004 and saves no record,
                    // so the next sync tries again.
                    if (unzipErrorCode == 0) {
                        callback.onProgress(104, File(downloadUrl).length().toString())

                        resultCallback.invoke(true, null, null)

                        saveInfo(
                            activity,
                            appId,
                            appType,
                            appVersion,
                            appMd5,
                            appFtpkgSha256,
                            finAppStoreName,
                            frameworkVersion,
                            false
                        )
                    } else {
                        resultCallback.invoke(
                            false,
                            13004,
                            activity.getString(R.string.fin_applet_unzip_failed)
                        )
                    }
                } else {

                    //删除旧的
                    FileUtils.delete(targetPath)
                    // Clears both the old source dir and any earlier Decompressor output, so only
                    // the new unzip remains.
                    if (compressedDir.exists()) {
                        FileUtils.delete(compressedDir.absolutePath)
                    }
                    callback.onProgress(103, null)
                    FileDownloader.unzip(
                        downloadUrl.toString(),
                        targetPath,
                        HashUtils.hash("miniprogram${appId}"),
                        callback = unzipCallback
                    )
                }
            }
        }
    }

    /**
     * Returns false only when a record exists whose version, type and loading mode all match and
     * whose md5 or sha256 matches; with no record it returns true. Sha256 is compared only if
     * either side has one. A stored "x" against an incoming "x" skips the update even when the md5
     * differs. An empty stored value against an incoming "x" compares unequal, so md5 decides.
     */
    private fun needsUpdate(
        context: Context,
        appId: String,
        appType: String,
        appVersion: String,
        appMd5: String,
        appFtpkgSha256: String,
        finAppStoreName: String,
        frameworkVersion: String,
        subpackagesLoad: Boolean
    ): Boolean {
        val appInfo = StorageUtil.getUnzippedInfo(context, finAppStoreName, frameworkVersion, appId)

        if (appInfo != null) {
            // 只要有一方的sha256不为空，就比较sha256
            val compareByFtpkgSha256 =
                if (!appInfo.appFtpkgSha256.isNullOrEmpty() || appFtpkgSha256.isNotEmpty()) {
                    appInfo.appFtpkgSha256 == appFtpkgSha256
                } else {
                    false
                }

            // 根据md5,appType和appVersion判断需不需要更新
            if (appInfo.appVersion == appVersion && appInfo.appType == appType &&
                (appInfo.appMd5 == appMd5 || compareByFtpkgSha256) && appInfo.isSubpackagesLoad == subpackagesLoad
            ) {
                return false
            }
        }
        return true
    }

}
