/*
 * Firebase-mapped client settings: unknown stored keys are ignored, and the flag defaults to
 * false.
 */
package com.norlaria.nanamarket_v2.events.model

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
@Keep
data class ClientAppSettings(
    val enable_braze_sdk: Boolean = false
)
