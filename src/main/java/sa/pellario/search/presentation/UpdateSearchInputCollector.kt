package sa.pellario.search.presentation

import androidx.paging.PagingData
import sa.pellario.search.domain.entity.ItemSearchModel

internal suspend fun updateSearchInputCollector(
    fragment: SearchFragment,
    collector: PagingData<ItemSearchModel>,
) {
    // Hands the new result pages to the adapter.
    fragment.productsAdapter.submitData(collector)
    // The observer scrolls back to the top whenever a fresh first page is inserted.
    fragment.productsAdapter.registerAdapterDataObserver(ScrollToTopOnInsert(fragment))
    fragment.updateEmptyState()
}
