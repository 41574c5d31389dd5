package com.syvonix.lib.applet.rest.model

/** A template's channel as a row that the user ticks. */
data class TemplateChannelAuthInfo(
    val messageTemplateId: String,
    val channelName: String,
    val channelCode: String,
    var isChecked: Boolean,
    val updateTime: Long
)
