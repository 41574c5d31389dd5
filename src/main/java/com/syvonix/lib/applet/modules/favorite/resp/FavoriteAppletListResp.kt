/*
 * Holds a favorite-applet list response. Gson maps the JSON key createTime onto each entry's
 * create_time property.
 */
package com.syvonix.lib.applet.modules.favorite.resp

import com.google.gson.annotations.SerializedName

data class FavoriteAppletListResp(
    val apiServer: String,
    val total: Int,
    val list: List<Data>
) {
    inner class Data(
        val currentUserId: String,
        val appId: String,
        val name: String,
        val logo: String,
        @SerializedName("createTime") val create_time: Long
    )
}
