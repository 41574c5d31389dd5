package com.syvonix.lib.applet.rest.model

import java.util.UUID

/** A signed request to the applet store server. */
abstract class BaseReq {

    var timestamp: Long = 0

    var sign: String = ""

    val uuid: String = UUID.randomUUID().toString()

    abstract fun generateSign(sdkSecret: String, encryptionType: String)
}
