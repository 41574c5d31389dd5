package va

import com.google.gson.annotations.SerializedName

/** The signed-in user's profile. */
class UserDataResponse(
    @SerializedName("name") val name: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("image") val image: String? = null
)
