/*
 * Represents one address decoded from or encoded to JSON with kotlinx.serialization, mapping
 * snake_case keys to camelCase properties through SerialName. Every property has a default, so a
 * missing key decodes to null or zero instead of failing.
 */
package nana.client.verifyMobile.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keep stops minification from removing or renaming this class. Flag-like fields such as
 * isSupported are Ints, so the JSON must carry numbers there.
 */
@Keep
@Serializable
data class Address(
    val accuracy: Int = 0,
    @SerialName("address_id")
    val addressId: String? = null,
    val city: String? = null,
    val country: String? = null,
    val instructions: String? = null,
    @SerialName("is_supported")
    val isSupported: Int = 0,
    val kind: String? = null,
    val latitude: Double? = null,
    val location: String? = null,
    val longitude: Double? = null,
    @SerialName("manual_location")
    val manualLocation: Int = 0,
    @SerialName("manually_update_title")
    val manuallyUpdateTitle: Int = 0,
    val street: String? = null,
    val title: String? = null,
    val type: String? = null,
    @SerialName("type_first_info")
    val typeFirstInfo: String? = null,
    @SerialName("type_second_info")
    val typeSecondInfo: String? = null,
    @SerialName("zip_code")
    val zipCode: Int? = null
)
