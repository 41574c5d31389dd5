package model

import searchmodels.SortOption

/** What the search screen's data is loaded for: the store, the text it opens with, the order being edited. */
data class SearchDetailsParams(val storeId: String?, val searchText: String?, val orderId: String?)

/** One search: the query in a store, narrowed by brand or category, sorted by matrix (a sort option's id). */
data class SearchDataParams(
    val query: String,
    val storeId: String,
    val retailerCode: String,
    val brandId: String,
    val allowReplacements: Int,
    val matrix: Int,
    val sessionId: String,
    val isGrocery: Boolean,
    val categoryId: String,
    val filter: SortOption?,
    val selectedStoreBranchId: String?,
    val selectedStoreFull: Double?,
)
