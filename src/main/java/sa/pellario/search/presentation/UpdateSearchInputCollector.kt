package sa.pellario.search.presentation

import androidx.paging.PagingData
import sa.pellario.search.domain.entity.ItemSearchModel

internal suspend fun updateSearchInputCollector(
    fragment: SearchFragment,
    collector: PagingData<ItemSearchModel>,
) {
    // Hands the new result pages to the adapter.
    // The observer scrolls back to the top whenever a fresh first page is inserted.
    val observer = ScrollToTopOnInsert(fragment)
    fragment.productsAdapter.registerAdapterDataObserver(observer)
    try {
        fragment.productsAdapter.submitData(collector)
    } finally {
        fragment.productsAdapter.unregisterAdapterDataObserver(observer)
    }
    fragment.updateEmptyState()
}
