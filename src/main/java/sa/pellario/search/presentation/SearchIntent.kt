package sa.pellario.search.presentation

import com.norlaria.nanamarket.order.Order
import sa.pellario.store.domain.entity.StoreEntity
import searchmodels.SortOption

sealed class SearchIntent {
    /** Loads the screen's data for the store it was opened for. */
    data class Init(val store: StoreEntity?, val searchText: String?, val order: Order?) : SearchIntent()
    object LoadPopularSearchTerms : SearchIntent()
    /** Keeps the query just searched in the store's history. */
    object SearchStarted : SearchIntent()
    object ClearSearchHistory : SearchIntent()
    /** How the current search began: typing, a recent or popular term, a link. */
    data class SetSearchSource(val source: String) : SearchIntent()
    data class SetFilter(val filter: SortOption?) : SearchIntent()
}
