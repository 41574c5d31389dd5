package va

import com.google.gson.annotations.SerializedName

/** The backend's answer to a logout; [error] is what failed, when it did. */
class LogoutResult(
    @SerializedName("message") val message: String? = null,
    @Transient val error: Throwable? = null
)
