package com.syvonix.lib.applet.rest.model

/**
 * A message template an applet asks to send its user, with the channels it goes out on and what the
 * user answered: channelStatus 1 receives, 2 does not; authorizationType 2 keeps the answer without
 * asking again; enableStatus 2 turns the template off.
 */
data class TemplateInfo(
    var messageTemplateId: String = "",
    var title: String = "",
    var channels: List<TemplateChannelInfo> = emptyList(),
    var authorizationType: Int = 1,
    var enableStatus: Int = 1,
    var authResult: String = "",
    var authTipText: String = ""
) {

    /** "accept" while some channel receives the message, else "reject". */
    fun updateAuthResult() {
        authResult = if (channels.any { it.channelStatus == 1 }) "accept" else "reject"
    }
}

/** One way a template's message reaches the user, and whether the user receives it there. */
data class TemplateChannelInfo(
    var channelName: String = "",
    var channelCode: String = "",
    var channelStatus: Int = 1,
    var updateTime: Long = 0
)
