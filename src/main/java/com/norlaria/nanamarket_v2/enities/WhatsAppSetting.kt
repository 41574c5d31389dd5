/*
 * Holds a WhatsApp enabled flag and a phone number read from Firebase, ignoring extra database
 * keys.
 */
package com.norlaria.nanamarket_v2.enities

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties

@Keep
@IgnoreExtraProperties
data class WhatsAppSetting(
    var enabled: Boolean = false,
    var phone: String = "00000000000000"
)
