package com.norlaria.nanamarket_v2.enities

import androidx.annotation.Keep

/** A conversation the user can open from support: an order's chat, or the WhatsApp chat. */
@Keep
data class ChatOrder(
    var orderId: String = "",
    var isWhatsAppChat: Boolean = false
)
