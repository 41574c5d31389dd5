/*
 * Thin wrappers over SearchRepository. Store details and popular terms are each emitted once, as
 * an Either built by the either helper. Product results are the repository's paging flow, returned
 * unchanged. History terms are read, saved and cleared per store.
 */
package usecase

import androidx.paging.PagingData
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.SearchDataParams
import model.SearchDetailsParams
import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import result.either
import sa.pellario.search.data.SearchHistoryTerm
import sa.pellario.search.data.SearchRepository
import sa.pellario.search.domain.entity.ItemSearchModel
import sa.pellario.search.domain.entity.PopularSearchItem
import sa.pellario.search.domain.entity.SearchRequiredDataEntity
import storemapping.StoreMapper

/** The search screen's store, as the backend has it now. */
class GetSearchDetailsUseCase @Inject constructor(private val repository: SearchRepository) {
    operator fun invoke(params: SearchDetailsParams): Flow<Either<Failure, SearchRequiredDataEntity>> = flow {
        emit(either {
            // A null storeId is sent as an empty string.
            val store = repository.getRequiredData(params.storeId.orEmpty())
            // The store is kept as the repository returned it and is also mapped to a store
            // entity; the result carries both.
            SearchRequiredDataEntity(store, StoreMapper().toStoreEntity(store))
        })
    }
}

class GetPopularSearchTermsUseCase @Inject constructor(private val repository: SearchRepository) {
    operator fun invoke(storeId: String): Flow<Either<Failure, List<PopularSearchItem>>> = flow {
        // Each returned term becomes one PopularSearchItem, in the same order.
        emit(either { repository.getPopularTerms(storeId).map(::PopularSearchItem) })
    }
}

class GetSearchDataUseCase @Inject constructor(private val repository: SearchRepository) {
    operator fun invoke(params: SearchDataParams): Flow<PagingData<ItemSearchModel>> = repository.searchProducts(params)
}

/** The store's search history, kept on the device. */
class GetHistorySearchTermsUseCase @Inject constructor(private val repository: SearchRepository) {
    fun getTerms(storeId: String) = repository.getHistory(storeId)

    suspend fun saveTerm(term: SearchHistoryTerm) = repository.saveHistory(term)

    suspend fun clearTerms(storeId: String) = repository.clearHistory(storeId)
}
