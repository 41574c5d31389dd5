package search

import kotlinx.coroutines.flow.Flow
import sa.pellario.search.data.SearchHistoryTerm

interface SearchHistoryDao {
    fun getTerms(storeId: String): Flow<List<SearchHistoryTerm>>

    /** A term searched again moves to the top. */
    suspend fun insert(term: SearchHistoryTerm)

    suspend fun clear(storeId: String)
}
