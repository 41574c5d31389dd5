package com.syvonix.lib.applet.utils

import java.security.MessageDigest

object HashUtils {

    /** The text's MD5 in lowercase hex. */
    @JvmStatic
    fun hash(text: String?): String =
        MessageDigest.getInstance("MD5").digest(text.orEmpty().toByteArray()).joinToString("") { "%02x".format(it) }
}
