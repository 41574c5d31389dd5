/*
 * Top-level remote response whose result field holds the country list wrapper.
 */
package nana.client.countries.data.datasource.remote.dtos

import kotlinx.serialization.Serializable

@Serializable
data class CountriesResponse(
    val result: CountriesDataResponse
)
