package com.syvonix.lib.applet.utils

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException

object FileDownloader {

    /** Unpacks the zip at [zipPath] into [destDir]; an encrypted zip opens with [password]. */
    @JvmStatic
    fun unzip(zipPath: String, destDir: String, password: String, callback: DownloadCallback) {
        try {
            ZipFile(zipPath, password.toCharArray()).use { it.extractAll(destDir) }
        } catch (e: ZipException) {
            callback.onFailure(e.message.orEmpty())
            return
        }
        callback.onSuccess()
    }
}
