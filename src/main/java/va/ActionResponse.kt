package va

import com.google.gson.annotations.SerializedName

/** The backend's answer to a change it was asked to make. */
class ActionResponse(@SerializedName("success") val success: Boolean = false) {
    fun isSuccess() = success
}
