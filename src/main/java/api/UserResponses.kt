/*
 * Gson models for the user's balance, membership and profile answers, and for a profile update
 * request. Each field is bound to its JSON key through SerializedName. The constructor defaults
 * apply when these objects are built in Kotlin.
 */
package api

import com.google.gson.annotations.SerializedName

/**
 * success defaults to false and data to null, so data must be checked before its balance is read.
 */
class BalanceResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val data: Data? = null
) {
    class Data(
        @SerializedName("balance") val balance: Float = 0f,
        @SerializedName("location") val location: String? = null
    )
}

class MembershipResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val data: Data? = null
) {
    /**
     * All referral and promo details are nullable strings, bound to snake_case JSON keys.
     */
    class Data(
        @SerializedName("status") val status: String? = null,
        @SerializedName("referral_code") val referralCode: String? = null,
        @SerializedName("referrer_name") val referrerName: String? = null,
        @SerializedName("referrer_phone") val referrerPhone: String? = null,
        @SerializedName("referrer_email") val referrerEmail: String? = null,
        @SerializedName("promo_code") val promoCode: String? = null
    )
}

/** The banners of the user's screen. */
class BannersResponse

/** The user's profile: name, email, picture, language and rewards. */
class UserProfileResponse(
    @SerializedName("name") val name: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("language") val language: String? = null,
    @SerializedName("loyalty_points") val loyaltyPoints: Int = 0,
    @SerializedName("coupon_count") val couponCount: Int = 0
)

/**
 * Every field is a nullable var, so a caller sets only the fields it wants to change. How the
 * nulls are serialized depends on the Gson settings that send the request.
 */
class UpdateProfileRequest {
    @SerializedName("name") var name: String? = null
    @SerializedName("email") var email: String? = null
    @SerializedName("image") var image: String? = null
    @SerializedName("mobile") var mobile: String? = null
    @SerializedName("language") var language: String? = null
}
