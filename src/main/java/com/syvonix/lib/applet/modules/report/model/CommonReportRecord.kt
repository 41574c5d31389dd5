package com.syvonix.lib.applet.modules.report.model

/** The host app and device, as the common report sends them. */
data class CommonReportRecord(val appInfo: CommonAppInfo, val deviceInfo: DeviceInfo, val timestamp: Long)

data class CommonAppInfo(val appName: String, val packageName: String, val versionName: String, val sdkVersion: String)

data class DeviceInfo(
    val deviceId: String,
    val system: String,
    val systemVersion: String,
    val brand: String,
    val model: String,
    val resolution: String
)
