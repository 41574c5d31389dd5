/*
 * Forwards SM2 decryption, SM2 key retrieval and SHA digest calls to the shared SmCryptoUtil
 * instance and adds no logic of its own.
 */
package com.syvonix.lib.applet.utils

object LicenseServiceUtils {

    fun decodeBySM2(data: String, base64PrivateKey: String): String {
        return SmCryptoUtil.instance.decodeBySM2(data, base64PrivateKey)
    }

    fun getSM2Key(): MutableMap<String, String> {
        return SmCryptoUtil.instance.sM2Key
    }

    fun messageDigestSha256(data: String): String {
        return SmCryptoUtil.instance.messageDigestBySHA(data)
    }
}
