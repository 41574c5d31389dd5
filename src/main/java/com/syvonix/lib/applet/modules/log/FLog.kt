package com.syvonix.lib.applet.modules.log

import android.util.Log
import java.io.File

/**
 * The SDK's log, written to logcat while enabled.
 */
object FLog {

    @get:JvmName("enableLog")
    @set:JvmName("setEnableLog")
    var isEnableLog: Boolean = true

    @JvmStatic
    fun isEnableLog(): Boolean = isEnableLog

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String?, t: Throwable? = null) {
        if (isEnableLog) Log.d(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String?, t: Throwable? = null) {
        if (isEnableLog) Log.i(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, t: Throwable? = null) {
        if (isEnableLog) Log.w(tag, msg.orEmpty(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, t: Throwable? = null) {
        if (isEnableLog) Log.e(tag, msg.orEmpty(), t)
    }

    /** Nothing is written to files here, so an applet has no log files to send. */
    @JvmStatic
    fun getLogFiles(appId: String?): List<File>? = null

    @JvmStatic
    fun zipCurrentAppLogFile(appId: String?, zip: File): Boolean = false
}
