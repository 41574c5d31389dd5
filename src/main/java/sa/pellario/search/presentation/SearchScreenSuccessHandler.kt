/*
 * Hands successfully loaded required data for the search screen to the fragment;
 * SearchStateCollector uses it as the success branch of a fold.
 */
package sa.pellario.search.presentation

import sa.pellario.search.domain.entity.SearchRequiredDataEntity

internal class SearchScreenSuccessHandler(private val fragment: SearchFragment) : (SearchRequiredDataEntity) -> Unit {
    override fun invoke(data: SearchRequiredDataEntity) {
        fragment.onSearchScreenRequiredDataSuccess(data)
    }
}
