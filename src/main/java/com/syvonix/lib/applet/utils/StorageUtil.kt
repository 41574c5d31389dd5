package com.syvonix.lib.applet.utils

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.model.FinAppUnzippedInfo
import com.syvonix.lib.applet.modules.common.gSon
import java.io.File

object StorageUtil {

    /** The folder under the app's files that holds the SDK's data. */
    @JvmStatic
    fun getSN(): String = "finapplet"

    @JvmStatic
    fun getStorageDirPath(context: Context): String = "${context.filesDir.absolutePath}/${getSN()}"

    /** Where the SDK caches the images it loads. */
    @JvmStatic
    fun getImageLoaderPath(context: Context): String = "${getStorageDirPath(context)}/imageloader"

    /** Where an applet's files are unpacked, by its store and the framework version it runs on. */
    @JvmStatic
    fun getMiniAppSourceDir(context: Context, storeName: String, frameworkVersion: String?, appId: String): File =
        File(getStorageDirPath(context), "$storeName/${frameworkVersion.orEmpty()}/$appId/source")

    /** Where a version of an applet's package archive is kept, with a trailing slash. */
    @JvmStatic
    fun getAppArchiveDir(
        context: Context, storeName: String, appId: String, appType: String, appVersion: String, appMd5: String
    ): String = File(getStorageDirPath(context), "$storeName/archive/$appId/$appType/$appVersion/$appMd5")
        .absolutePath + "/"

    /** Where the package an applet comes with is copied from the assets: its archive place. */
    @JvmStatic
    fun getLocalAssetsAppDir(context: Context, finAppInfo: FinAppInfo): String = getAppArchiveDir(
        context, finAppInfo.finStoreConfig.storeName, finAppInfo.appId.orEmpty(), finAppInfo.appType.orEmpty(),
        finAppInfo.appVersion.orEmpty(), finAppInfo.md5.orEmpty()
    )

    private fun getUnzippedInfoFile(context: Context, storeName: String, frameworkVersion: String, appId: String) =
        File(getStorageDirPath(context), "$storeName/$frameworkVersion/$appId/unzipped_info.json")

    /** The record of what was unpacked last for the applet; null before its first. */
    @JvmStatic
    fun getUnzippedInfo(context: Context, storeName: String, frameworkVersion: String, appId: String): FinAppUnzippedInfo? =
        getUnzippedInfoFile(context, storeName, frameworkVersion, appId).takeIf { it.isFile }
            ?.let { gSon.fromJson(it.readText(), FinAppUnzippedInfo::class.java) }

    @JvmStatic
    fun saveUnzippedInfo(
        context: Context, storeName: String, frameworkVersion: String, appId: String, info: FinAppUnzippedInfo
    ) {
        val file = getUnzippedInfoFile(context, storeName, frameworkVersion, appId)
        file.parentFile?.mkdirs()
        file.writeText(gSon.toJson(info))
    }
}
