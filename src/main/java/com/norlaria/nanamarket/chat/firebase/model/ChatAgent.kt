package com.norlaria.nanamarket.chat.firebase.model

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties

/** A member of staff who writes in the chats: support, a shopper or a deliveryman. */
@Keep
@IgnoreExtraProperties
class ChatAgent {
    var role: String? = null
    var full_name: String? = null
    @JvmField
    var image: String? = null
}
