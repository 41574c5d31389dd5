package com.syvonix.lib.applet.client

import com.syvonix.lib.applet.utils.SmCryptoUtil

/** What the host app does on its applets' behalf. */
class AppletApiManager {

    /** A token that stands for [text], such as the user's id, without showing it: its SM3 digest. */
    fun generateTokenWithOriginText(text: String): String = SmCryptoUtil.getInstance().messageDigestBySM(text)
}
