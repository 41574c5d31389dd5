package com.syvonix.lib.applet.client

/**
 * The applet store an applet comes from: its server and how requests to it are signed.
 */
data class FinStoreConfig(
    var storeName: String = "",
    var apiServer: String = "",
    var sdkSecret: String = "",
    var cryptType: String = "MD5",
    var encryptUserId: Boolean = false
)
