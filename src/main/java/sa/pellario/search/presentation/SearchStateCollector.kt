/*
 * Reacts to each emitted view state by comparing its two result fields with the fragment's stored
 * copy, and dispatches only the results that changed.
 */
package sa.pellario.search.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class SearchStateCollector(private val fragment: SearchFragment) : FlowCollector<SearchViewState> {
    override suspend fun emit(value: SearchViewState) {
        // The stored state is updated before fold runs, so an equal result sent again is not
        // handled twice; a null result is stored but dispatches nothing.
        if (fragment.searchState.requiredDataResult != value.requiredDataResult) {
            fragment.searchState = fragment.searchState.copy(requiredDataResult = value.requiredDataResult)
            value.requiredDataResult?.fold(
                SearchScreenFailureHandler(fragment),
                SearchScreenSuccessHandler(fragment),
            )
        }
        // This check is separate from the first, so one emission can trigger both handlers, with
        // required data handled first.
        if (fragment.searchState.popularItemsResult != value.popularItemsResult) {
            fragment.searchState = fragment.searchState.copy(popularItemsResult = value.popularItemsResult)
            value.popularItemsResult?.fold(
                PopularItemsFailureHandler(fragment),
                PopularItemsSuccessHandler(fragment),
            )
        }
    }
}
