package va

import com.google.gson.annotations.SerializedName

/** The backend's answer to a logout: its status message, under "error" whether or not it failed. */
class LogoutResult(@SerializedName("error") val error: Status? = null) {
    class Status(@SerializedName("message") val message: String? = null)
}
