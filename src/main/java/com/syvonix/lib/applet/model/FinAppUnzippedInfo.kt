package com.syvonix.lib.applet.model

/** What was unpacked last for an applet: the package's version, type and checksums, and whether it loads in sub-packages. */
data class FinAppUnzippedInfo(
    val appId: String?,
    val appType: String?,
    val appVersion: String?,
    val appMd5: String?,
    val appFtpkgSha256: String?,
    val isSubpackagesLoad: Boolean
)
