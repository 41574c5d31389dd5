/*
 * Holds a single unseen-message count, zero until set, and is kept from removal by code shrinking.
 */
package com.norlaria.nanamarket.chat.firebase.model

import androidx.annotation.Keep

@Keep
class ChatOrderUnSeenNumber {
    var total_number_of_unseen: Int = 0
}
