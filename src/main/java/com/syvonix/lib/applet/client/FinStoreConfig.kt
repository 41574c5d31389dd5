package com.syvonix.lib.applet.client

/**
 * The applet store an applet comes from: its server and how requests to it are signed.
 */
data class FinStoreConfig(
    var storeName: String = "",
    var apiServer: String = "",
    var sdkSecret: String = "",
    var cryptType: String = "MD5",
    var encryptUserId: Boolean = false,
    /** The net disk's upload slice in bytes; 0 takes the default. */
    var uploadSliceSize: Int = 0
) {
    /** A store with no server to reach. */
    fun isOffline(): Boolean = apiServer.isEmpty()

    fun getNetDiskUploadSliceSize(): Int =
        uploadSliceSize.takeIf { it > 0 } ?: com.syvonix.lib.applet.netdisk.NetDiskManager.UPLOAD_SLICE_SIZE_DEFAULT
}
