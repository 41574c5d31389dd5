package com.syvonix.lib.applet.netdisk

/** A net disk upload's answer: where the file now is. */
class NetDiskUploadResponse(private val path: String?) {
    fun getPath() = path
}

/** The earlier upload's answer: the file's resource id. */
class NetDiskOldUploadResponse(private val resourceID: String?) {
    fun getResourceID() = resourceID
}

/** An uploaded file's id. */
class UploadResponse(val id: String?)
