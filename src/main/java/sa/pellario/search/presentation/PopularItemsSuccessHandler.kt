/*
 * Hands a successfully loaded list of popular search items to the fragment's updateSearchResults;
 * SearchStateCollector uses it as the success branch of a fold.
 */
package sa.pellario.search.presentation

import sa.pellario.search.domain.entity.PopularSearchItem

internal class PopularItemsSuccessHandler(private val fragment: SearchFragment) : (List<PopularSearchItem>) -> Unit {
    override fun invoke(items: List<PopularSearchItem>) {
        fragment.updateSearchResults(items)
    }
}
