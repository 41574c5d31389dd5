package model

import com.google.gson.annotations.SerializedName

/** The user's notification settings: one item per kind of notification, on or off. */
class NotificationListResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val data: Data? = null
) {
    fun isSuccess() = success

    class Data(@SerializedName("items") val items: ArrayList<Item>? = null)

    class Item(
        @SerializedName("type") val type: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("status") val status: String? = null
    )
}
