/*
 * Converts a remote country DTO into the domain Country field by field. isDefault is the only
 * field that changes form: any non-zero number, negatives included, becomes true, and zero becomes
 * false.
 */
package tk

import nana.client.countries.boundaries.model.Country
import nana.client.countries.data.datasource.remote.dtos.CountryDTO

object CountryMapper {
    /**
     * All other fields are copied as they are, so nulls in the DTO reach the Country unchanged.
     */
    fun toCountry(dto: CountryDTO) = Country(
        countryCode = dto.countryCode,
        id = dto.id,
        imgUrl = dto.imgUrl,
        isDefault = dto.isDefault != 0,
        regex = dto.regex,
        title = dto.title,
        mobileHint = dto.mobileHint,
        displayedPhonePrefix = dto.displayedPhonePrefix,
        phonePrefix = dto.phonePrefix,
        currency = dto.currency,
        privacyPolicy = dto.privacyPolicy,
        baseUrl = dto.baseUrl,
        firebaseDatabaseUrl = dto.firebaseDatabaseUrl,
        eventsCurrency = dto.eventsCurrency,
        landingLocation = dto.landingLocation,
        checkChange = dto.checkChange,
        termsOfUse = dto.termsOfUse
    )
}
