/*
 * The search screen is served from SearchApi and the local SearchHistoryDao. Products arrive as
 * paged data. Each Pager builds a ProductsPagingSource bound to one SearchDataParams, which
 * fetches pages by number and pairs each product with its count in the store's active cart list.
 * Required data and popular terms are single suspend calls, and an absent terms list becomes
 * empty.
 */
package sa.pellario.search.data

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import model.SearchDataParams
import sa.pellario.search.domain.entity.ItemSearchModel
import search.SearchHistoryDao
import storage.StoreDatabase

@Singleton
class SearchRepository @Inject constructor(private val api: SearchApi, private val historyDao: SearchHistoryDao) {

    suspend fun getRequiredData(storeId: String) = api.getRequiredData(storeId).store

    suspend fun getPopularTerms(storeId: String) = api.getPopularTerms(storeId).terms.orEmpty()

    /**
     * Each call builds a new Pager, so a changed query or filter needs a new call and a new
     * collection.
     */
    fun searchProducts(params: SearchDataParams): Flow<PagingData<ItemSearchModel>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) { ProductsPagingSource(api, params) }.flow

    fun getHistory(storeId: String) = historyDao.getTerms(storeId)

    suspend fun saveHistory(term: SearchHistoryTerm) = historyDao.insert(term)

    suspend fun clearHistory(storeId: String) = historyDao.clear(storeId)

    private class ProductsPagingSource(
        private val api: SearchApi,
        private val params: SearchDataParams,
    ) : PagingSource<Int, ItemSearchModel>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ItemSearchModel> = try {
            // Pages are numbered from 1, and the first load has no key.
            val page = params.key ?: 1
            // this.params refers to the SearchDataParams, because the load argument of the same
            // name shadows it.
            val search = this.params
            // Blank brand or category ids become null, and Retrofit leaves null query parameters
            // out. search.matrix is sent as the sort.
            val response = api.searchProducts(search.storeId, search.query, search.brandId.ifBlank { null },
                search.categoryId.ifBlank { null }, search.matrix, page, params.loadSize)
            // The counts in the store's active cart list.
            val cart = StoreDatabase.getListItems(StoreDatabase.getActiveListId(search.storeId), search.storeId)
                .associate { it.product_id to it.quantity.toInt() }
            // Example with loadSize 20 and total 45: page 1 gives 20 < 45, so next is 2. Page 2
            // gives 40 < 45, so next is 3. Page 3 gives 60, which is not below 45, so next is
            // null. prevKey is null because pages only go forward.
            LoadResult.Page(
                response.products.orEmpty().map { ItemSearchModel(it, cart[it.pro_id] ?: 0, response.total, cart.size) },
                prevKey = null,
                nextKey = if (page * params.loadSize < response.total) page + 1 else null,
            )
        } catch (e: Exception) {
            // Any exception from the network or the cart database becomes an error result that the
            // pager reports instead of a crash.
            LoadResult.Error(e)
        }

        // With a null refresh key, a refresh always restarts from page 1.
        override fun getRefreshKey(state: PagingState<Int, ItemSearchModel>): Int? = null
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
