package countries

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import xk.CountriesRepository

/** The country the user is in, each time it is picked; nothing until one is. */
class CurrentCountryUseCase @Inject constructor(private val repository: CountriesRepository) {
    operator fun invoke(): Flow<nana.client.countries.boundaries.model.Country> = repository.currentCountry.filterNotNull()
}
