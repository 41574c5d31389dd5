package com.syvonix.lib.applet.utils

import java.security.MessageDigest

object SignUtils {

    /** The request's parameters sorted and joined, with the secret, digested by SM3 ("SM") or else MD5, in hex. */
    @JvmStatic
    fun sign(sdkSecret: String, encryptionType: String, params: Array<String>): String {
        val text = params.sorted().joinToString("&") + "&secret=$sdkSecret"
        return if (encryptionType.equals("SM", true)) SmCryptoUtil.getInstance().messageDigestBySM(text)
        else MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
