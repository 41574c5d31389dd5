package com.syvonix.lib.applet.utils

/** The SDK's core: its SM cryptography. */
object FinClipSDKCoreUtil {

    @JvmStatic
    fun getFinClipSDKCore(): SmCryptoUtil = SmCryptoUtil.getInstance()
}
