/*
 * Each provider wraps the storage path's temp/<appId> folder; every access calls mkdirs first, so
 * writes work even after the folder was removed.
 */
package com.syvonix.lib.applet.appletdir

import android.content.Context
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.utils.StorageUtil
import java.io.File

/**
 * An applet's temporary files, the ones its pages reach as finfile:// paths.
 */
class AppletTempDirProvider private constructor(private val dir: File) {

    fun getDirForWrite(): File = dir.apply { mkdirs() }

    /**
     * A name such as tmp_a1.pdf resolves to temp/<appId>/tmp_a1.pdf.
     */
    fun getFileCompat(name: String): File = File(getDirForWrite(), name)

    companion object {
        @JvmStatic
        fun createByAppConfig(context: Context, appConfig: AppConfig): AppletTempDirProvider =
            AppletTempDirProvider(File(StorageUtil.getStorageDirPath(context), "temp/${appConfig.appId}"))
    }
}
