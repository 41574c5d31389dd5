/*
 * The countries picker's state, intents and reducers. Each reducer returns a changed copy, so a
 * state object itself never changes.
 */
package countriescontract

import jn.Reducer
import nana.client.countries.boundaries.model.Country

/** The countries the user can pick, and the one picked. */
data class CountriesState(
    val countries: List<Country> = emptyList(),
    val selectedCountryId: String? = null,
    val loading: Boolean = false,
    val error: Throwable? = null,
)

object LoadCountriesIntent

data class CountrySelectedIntent(val country: Country)

/**
 * A new load clears any earlier error.
 */
object CountriesLoading : Reducer<CountriesState> {
    override fun reduce(state: CountriesState) = state.copy(loading = true, error = null)
}

/**
 * Replaces the list and the selection together and ends loading. The error stays as the loading
 * step cleared it.
 */
data class CountriesLoaded(val countries: List<Country>, val selectedCountryId: String?) : Reducer<CountriesState> {
    override fun reduce(state: CountriesState) = state.copy(countries = countries, selectedCountryId = selectedCountryId, loading = false)
}

/**
 * Keeps the countries already loaded, so a failed reload still shows the old list.
 */
data class CountriesFailed(val error: Throwable) : Reducer<CountriesState> {
    override fun reduce(state: CountriesState) = state.copy(loading = false, error = error)
}

/**
 * Changes only the selection; loading and error stay as they are.
 */
data class CountrySaved(val country: Country) : Reducer<CountriesState> {
    override fun reduce(state: CountriesState) = state.copy(selectedCountryId = country.id)
}

/** Another country than the one before was picked. */
data class CountryChangedEffect(val country: Country)
