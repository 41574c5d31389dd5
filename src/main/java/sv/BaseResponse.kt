package sv

import com.google.gson.annotations.SerializedName

/** What every answer of the server carries besides its data. */
open class BaseResponse {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("code")
    var code: Int? = null
}
