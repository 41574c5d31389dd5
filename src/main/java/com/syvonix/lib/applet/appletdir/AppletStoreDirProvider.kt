package com.syvonix.lib.applet.appletdir

import android.content.Context
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.utils.StorageUtil
import java.io.File

/**
 * An applet's kept files (its store folder), beside the temporary ones of [AppletTempDirProvider].
 */
class AppletStoreDirProvider private constructor(private val dir: File) {

    fun getDirForWrite(): File = dir.apply { mkdirs() }

    companion object {
        @JvmStatic
        fun createByAppConfig(context: Context, appConfig: AppConfig): AppletStoreDirProvider =
            AppletStoreDirProvider(File(StorageUtil.getStorageDirPath(context), "store/${appConfig.appId}"))
    }
}
