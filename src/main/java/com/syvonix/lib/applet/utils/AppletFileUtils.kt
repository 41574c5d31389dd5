package com.syvonix.lib.applet.utils

import com.syvonix.lib.applet.main.host.Host
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import java.io.File

/** The files of an applet whose package stays in its archive (a game's). */
object AppletFileUtils {

    /** Puts the package's file [path] in the folder the applet runs from, out of its archive, where it is not there yet. */
    @JvmStatic
    fun copyToCache(host: Host, path: String) {
        val dir = host.getAppContext().packageManager.getUnzipDir()
        if (File(dir, path).exists()) return
        val info = host.finAppInfo
        val archive = StorageUtil.getAppArchiveDir(host.activity, info.finStoreConfig.storeName, info.appId.orEmpty(),
            info.appType.orEmpty(), info.appVersion.orEmpty(), info.md5.orEmpty()) + FileUtils.getAppArchiveName(info.appId.orEmpty(), true)
        if (!File(archive).isFile) return
        try {
            ZipFile(archive).use { it.extractFile(path, dir.absolutePath) }
        } catch (e: ZipException) {
            // Not in the archive either: the caller finds no file.
        }
    }
}
