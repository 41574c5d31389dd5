package com.syvonix.lib.applet.rest.model

/** A user's feedback on an applet, as the store server takes it. */
data class FeedbackReq(
    val feedbackType: String?,
    val problemType: String?,
    val problemDesc: String?,
    val imageUrls: String?,
    val appId: String?,
    val appName: String?,
    val hostVersion: String?,
    val appVersion: String?,
    val sdkVersion: String?,
    val systemVersion: String?,
    val brand: String?,
    val model: String?,
    val contactInfo: String?,
    val logUrl: String?
)
