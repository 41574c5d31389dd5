package sa.pellario.search.presentation

import a4.q0_2
import sa.pellario.search.domain.entity.ItemSearchModel

internal suspend fun updateSearchInputCollector(
    fragment: SearchFragment,
    collector: q0_2<ItemSearchModel>,
) {
    // Hands the new result pages to the adapter.
    fragment.productsAdapter.w(collector)
    // The observer scrolls back to the top whenever a fresh first page is inserted.
    fragment.productsAdapter.registerAdapterDataObserver(ScrollToTopOnInsert(fragment))
    fragment.updateEmpty()
}
