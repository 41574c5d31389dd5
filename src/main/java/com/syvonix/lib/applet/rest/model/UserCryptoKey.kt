/*
 * Holds a user's crypto key, the server's answer carrying it, and the signed request for it.
 * generateSign must run just before the request is sent: it stamps the time and signs.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.utils.SignUtils

/** A user's crypto key for an applet, valid until [expireTime] (epoch ms). */
data class UserCryptoKey(val encryptKey: String?, val iv: String?, val version: Long, val expireTime: Long)

/**
 * The same fields as UserCryptoKey, as the server answers them.
 */
data class UserCryptoKeyResp(val encryptKey: String?, val iv: String?, val version: Long, val expireTime: Long)

data class UserCryptoKeyReq(val appId: String, val userId: String?, val encryptedUserId: String?) : BaseReq() {

    override fun generateSign(sdkSecret: String, encryptionType: String) {
        timestamp = System.currentTimeMillis()
        // Null ids are signed as empty strings, in a fixed field order.
        sign = SignUtils.sign(
            sdkSecret, encryptionType,
            arrayOf("appId=$appId", "userId=${userId.orEmpty()}", "encryptedUserId=${encryptedUserId.orEmpty()}",
                "timestamp=$timestamp", "uuid=$uuid")
        )
    }
}
