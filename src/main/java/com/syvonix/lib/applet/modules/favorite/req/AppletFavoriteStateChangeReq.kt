/*
 * Holds a request that names an applet and two user ids, and signs itself. generateSign stamps the
 * current time, then passes every field as a name=value string to SignUtils.sign, together with
 * the secret and the encryption type.
 */
package com.syvonix.lib.applet.modules.favorite.req

import com.syvonix.lib.applet.utils.SignUtils
import com.syvonix.lib.applet.rest.model.BaseReq

data class AppletFavoriteStateChangeReq(
    val appId: String,
    val currentUserId: String,
    val encryptedUserId: String
) : BaseReq() {

    override fun generateSign(sdkSecret: String, encryptionType: String) {
        // The timestamp is set first because it is one of the signed pairs. The pairs are listed
        // in alphabetical key order.
        timestamp = System.currentTimeMillis()
        sign = SignUtils.sign(
            sdkSecret,
            encryptionType,
            arrayOf(
                "appId=$appId",
                "currentUserId=$currentUserId",
                "encryptedUserId=$encryptedUserId",
                "timestamp=$timestamp",
                "uuid=$uuid"
            )
        )
    }
}
