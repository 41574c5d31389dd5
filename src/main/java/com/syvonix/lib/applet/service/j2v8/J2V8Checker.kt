package com.syvonix.lib.applet.service.j2v8

import android.content.Context
import com.eclipsesource.v8.V8
import com.syvonix.lib.applet.modules.log.FLog
import java.io.File

/** Whether the service can run in J2V8: its native library is installed and loads on this device. */
object J2V8Checker {

    @Volatile
    private var loadable: Boolean? = null

    /** False where the applet's packages ask for the web view ([engineSetting] "webview") or J2V8 will not load. */
    @JvmStatic
    fun canUseJ2V8(context: Context, engineSetting: String?): Boolean {
        if (engineSetting == "webview") return false
        return loadable ?: load(context).also { loadable = it }
    }

    private fun load(context: Context): Boolean {
        val libraryDir = context.applicationInfo.nativeLibraryDir ?: return false
        if (!File(libraryDir, "libj2v8.so").isFile) return false
        return try {
            V8.createV8Runtime().release()
            true
        } catch (e: Throwable) {
            FLog.w("J2V8Checker", "J2V8 does not load", e)
            false
        }
    }
}
