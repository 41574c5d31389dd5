/*
 * Gson model carrying the identifier returned under "vote_id".
 */
package com.norlaria.nanamarket.store.model

import com.google.gson.annotations.SerializedName

data class VoteResponse (
    @SerializedName("vote_id")
    val vote_id: String? = null
)
