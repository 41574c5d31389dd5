/*
 * Declares the JSON shape of one country record, decoded with kotlinx.serialization, where
 * @SerialName maps snake_case keys onto the Kotlin properties and landing_location nests a
 * CountryLocationModel.
 */
package nana.client.countries.data.datasource.remote.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import nana.client.countries.boundaries.model.CountryLocationModel

/**
 * Under default Json settings, termsOfUse is the only property that decodes when its key is
 * absent, because it alone has a default value. The cash_changes key feeds checkChange. isDefault
 * arrives as an Int rather than a Boolean.
 */
@Serializable
@Keep
data class CountryDTO(
    @SerialName("country_code") val countryCode: String,
    val id: String,
    @SerialName("img_url") val imgUrl: String,
    @SerialName("is_default") val isDefault: Int,
    val regex: String,
    val title: String,
    @SerialName("mobile_hint") val mobileHint: String,
    @SerialName("displayed_phone_prefix") val displayedPhonePrefix: String,
    @SerialName("phone_prefix") val phonePrefix: String,
    val currency: String,
    @SerialName("privacy_policy") val privacyPolicy: String?,
    @SerialName("base_url") val baseUrl: String,
    @SerialName("firebase_db_url") val firebaseDatabaseUrl: String,
    @SerialName("events_currency") val eventsCurrency: String?,
    @SerialName("landing_location") val landingLocation: CountryLocationModel,
    @SerialName("cash_changes") val checkChange: List<String>?,
    @SerialName("terms_of_use") val termsOfUse: String? = null,
)
