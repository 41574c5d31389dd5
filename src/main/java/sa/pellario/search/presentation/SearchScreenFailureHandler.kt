/*
 * Passes a failure from loading the search screen's required data to the fragment, as the failure
 * branch of a fold.
 */
package sa.pellario.search.presentation

import sa.pellario.core.exception.Failure

internal class SearchScreenFailureHandler(private val fragment: SearchFragment) : (Failure) -> Unit {
    override fun invoke(error: Failure) {
        fragment.onSearchScreenRequiredDataFailure(error)
    }
}
