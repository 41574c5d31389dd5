package w9

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.address.model.Address
import nana.client.countries.data.datasource.remote.dtos.CountryDTO
import wx.CachedConfig

/** The tokens a login or an activation hands out; a login of an unverified device carries only the device id. */
class LoginResponse(
    @SerializedName("access_token") val userToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("device_id") val deviceId: String? = null
)

/** Where the signed-in user goes next: the user's flags, country and last address. */
class NavigateUserResponse(
    @SerializedName("firebase_token") val firebaseToken: String? = null,
    @SerializedName("is_admin_user") val isAdminUser: Boolean = false,
    @SerializedName("has_previous_addresses") val hasPreviousAddresses: Boolean = false,
    @SerializedName("is_user_name_set") val isUserNameSet: Boolean = false,
    @SerializedName("country") val country: CountryDTO? = null,
    @SerializedName("address") val address: Address? = null,
    @SerializedName("address_id") val addressId: String? = null,
    @SerializedName("is_supported") val isSupported: Int = 0,
    @SerializedName("external_user_id") val externalUserId: String? = null
)

class SystemConfigResponse(@SerializedName("config") val config: CachedConfig? = null)
