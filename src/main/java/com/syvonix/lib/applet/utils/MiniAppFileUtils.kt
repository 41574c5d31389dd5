package com.syvonix.lib.applet.utils

import com.syvonix.lib.applet.main.host.Host
import java.io.File

/** Files of a running applet's package. */
object MiniAppFileUtils {

    /** [path] in the folder [host]'s package is unpacked into and runs from. */
    @JvmStatic
    fun getSourceFile(host: Host, path: String): File = File(host.getAppContext().packageManager.getUnzipDir(), path)
}
