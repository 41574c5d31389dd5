package com.syvonix.lib.applet.db.entity

/** An applet as the device keeps it: its id, type and use. */
data class FinApplet(
    var id: String = "",
    var appletType: String? = null,
    var timeLastUsed: Long = 0,
    var numberUsed: Int = 0,
    /** The published version the device holds: its version, its number in the store, its package's checksum. */
    var version: String? = null,
    var sequence: Int = 0,
    var md5: String? = null,
    /** The store server it came from. */
    var apiServer: String? = null,
    /** The framework it runs on, as the device holds it; null where none is kept. */
    var frameworkInfo: FrameworkInfo? = null
)

/** A framework package: its version and checksums. */
data class FrameworkInfo(var version: String? = null, var downMd5: String? = null, var ftpkgSha256: String? = null)

/** What the device keeps for an applet besides the applet itself. */
data class FinAppletExtInfo(var id: String = "", var enableDebug: Boolean = false)

/** An applet a user opened, and when. */
data class UsedApplet(var id: String = "", var timeLastUsed: Long = 0, var numberUsed: Int = 0, var userId: String? = null)

/** A page's rendered content, kept to show at once on the next start. */
data class RenderingCache(var id: String = "", var content: String? = null)

/** A request's answer, kept for an applet to read back. */
data class RequestCache(var cacheId: String = "", var data: String? = null) {
    companion object {
        @JvmStatic
        fun createId(cacheId: String) = "request_$cacheId"
    }
}

/** A background fetch's token or fetched data, by type. */
data class BackgroundFetchData(var type: String = "", var token: String? = null, var fetchedData: String? = null,
                               var timeStamp: Long? = null) {
    val fetchType: String get() = type

    companion object {
        @JvmStatic
        fun createId(fetchType: String) = "fetch_$fetchType"
    }
}

/** A domain's certificate. */
data class DomainCrt(var domain: String = "", var crt: String? = null)

/** A report event waiting to be sent, to the store server [apiUrl]. */
data class ReportEvent(var id: String = "", var content: String? = null, var apiUrl: String = "")
