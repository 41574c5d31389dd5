/*
 * Wraps the list of country DTOs decoded from a remote response.
 */
package nana.client.countries.data.datasource.remote.dtos

import kotlinx.serialization.Serializable

@Serializable
data class CountriesDataResponse(
    val countries: List<CountryDTO>
)
