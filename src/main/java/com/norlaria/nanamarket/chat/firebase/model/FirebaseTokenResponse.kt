/*
 * Wraps a single token string read from the JSON key token.
 */
package com.norlaria.nanamarket.chat.firebase.model

import com.google.gson.annotations.SerializedName

data class FirebaseTokenResponse(@SerializedName("token") val token: String) {

}
