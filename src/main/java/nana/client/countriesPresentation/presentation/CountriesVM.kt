/*
 * Routes intents in a view model that holds CountriesState to the countries processor. The two
 * intent kinds run independently inside one merged flow: load intents start loading, and selection
 * intents save the chosen country.
 */
package nana.client.countriesPresentation.presentation

import countriescontract.CountriesState
import dagger.hilt.android.lifecycle.HiltViewModel
import countriescontract.CountrySelectedIntent
import countriescontract.LoadCountriesIntent
import javax.inject.Inject
import viewmodel.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.merge
import countriesprocessor.CountriesIntentProcessor

@HiltViewModel
internal class CountriesVM @Inject constructor(
  private val countriesIntentProcessor: CountriesIntentProcessor,
) : BaseViewModel<CountriesState>(CountriesState()) {

  /**
   * The type filters drop intents of any other type. flatMapLatest cancels a load or save still
   * running when a newer intent of the same type arrives.
   */
  override fun toTransition(flow: Flow<*>): Flow<*> {
    return merge(
      flow.filterIsInstance<LoadCountriesIntent>().flatMapLatest { countriesIntentProcessor.load() },
      flow.filterIsInstance<CountrySelectedIntent>().flatMapLatest { intent ->
        val isChanged = state.value.selectedCountryId != intent.country.id
        // isChanged compares against the current state: with selected 3, picking 5 gives true and
        // picking 3 again gives false.
        countriesIntentProcessor.saveCountry(intent.country, isChanged)
      },
    )
  }
}
