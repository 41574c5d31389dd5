/*
 * Exposes each CountriesRepository operation as an injectable use case whose invoke delegates in a
 * single call. Only the fetch actually suspends.
 */
package xk

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import nana.client.countries.boundaries.model.Country

class FetchCountriesUseCase @Inject constructor(private val repository: CountriesRepository) {
    suspend operator fun invoke() = repository.fetchCountries()
}

class GetCountriesUseCase @Inject constructor(private val repository: CountriesRepository) {
    suspend operator fun invoke(): List<Country> = repository.getCountries()
}

class SaveSelectedCountryUseCase @Inject constructor(private val repository: CountriesRepository) {
    suspend operator fun invoke(country: Country) = repository.saveSelectedCountry(country)
}

class CurrentCountryUseCase @Inject constructor(private val repository: CountriesRepository) {
    /**
     * Hands out the repository's StateFlow, so collectors get the current selection first and then
     * each save or clear.
     */
    operator fun invoke(): Flow<Country?> = repository.currentCountry
}

class ClearCountriesUseCase @Inject constructor(private val repository: CountriesRepository) {
    suspend operator fun invoke() = repository.clear()
}
