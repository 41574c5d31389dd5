package com.syvonix.lib.applet.utils

import android.content.Context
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
}
