package com.syvonix.lib.applet.main.host

import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.utils.StorageUtil
import java.util.concurrent.CopyOnWriteArrayList

/** A host's applet run: whether it has closed, and whether the applet's unpacked files can be used. */
class AppletManager(private val host: Host) {

    val closeHandler = CloseHandler()

    /** True where the applet's files are already unpacked for its store and framework version. */
    fun canUseCache(finAppInfo: FinAppInfo): Boolean = StorageUtil.getMiniAppSourceDir(
            host.activity, finAppInfo.finStoreConfig.storeName, finAppInfo.frameworkVersion, finAppInfo.appId
    ).list().isNullOrEmpty().not()

    /** Tells what waits for the run to close once it has. */
    class CloseHandler {

        @Volatile
        private var closed = false
        private val waiting = CopyOnWriteArrayList<() -> Unit>()

        fun isClosed() = closed

        fun doOnClosed(block: () -> Unit) {
            waiting += block
            if (closed && waiting.remove(block)) block()
        }

        fun onClosed() {
            closed = true
            waiting.forEach { if (waiting.remove(it)) it() }
        }
    }
}
