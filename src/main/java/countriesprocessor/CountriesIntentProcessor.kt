package countriesprocessor

import countriescontract.CountriesFailed
import countriescontract.CountriesLoaded
import countriescontract.CountriesLoading
import countriescontract.CountryChangedEffect
import countriescontract.CountrySaved
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import nana.client.countries.boundaries.model.Country
import xk.CountriesRepository

/** Loads the supported countries from the server (the saved ones if it can't be reached) and saves the one picked. */
class CountriesIntentProcessor @Inject constructor(private val repository: CountriesRepository) {
    fun load(): Flow<Any> = flow<Any> {
        runCatching { repository.fetchCountries() }.onFailure { if (repository.getCountries().isEmpty()) throw it }
        val countries = repository.getCountries()
        // Until the user picks one, the default country is the user's.
        val selected = repository.currentCountry.value ?: countries.firstOrNull { it.isDefault }?.also(repository::saveSelectedCountry)
        emit(CountriesLoaded(countries, selected?.id))
    }.onStart { emit(CountriesLoading) }.catch { emit(CountriesFailed(it)) }

    fun saveCountry(country: Country, isChanged: Boolean): Flow<Any> = flow {
        repository.saveSelectedCountry(country)
        emit(CountrySaved(country))
        if (isChanged) emit(CountryChangedEffect(country))
    }
}
