/*
 * Backs the store search screen: handleIntent loads search details, popular terms and per-store
 * history into the BaseViewModel state, and searchProductsQuery builds a paged product search from
 * that state. Init should run first, since currentStore comes from the details it stores and every
 * store-dependent path reads it. searchProductsQuery also records query, which SearchStarted then
 * saves to history, and it consumes the one-shot filter that SetFilter put in state.
 */
package sa.pellario.search.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.paging.PagingData
import base.BaseViewModel
import com.norlaria.nanamarket.AppController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.Flow
import model.SearchDataParams
import model.SearchDetailsParams
import guest.GuestUserChecker
import locale.LocaleProvider
import result.getOrNull
import sa.pellario.search.data.SearchHistoryTerm
import sa.pellario.search.domain.entity.ItemSearchModel
import searchmodels.SortOption
import remoteconfig.GetDoubleRemoteConfigUseCase
import remoteconfig.getDoubleValue
import sa.pellario.store.domain.entity.StoreEntity
import usecase.GetHistorySearchTermsUseCase
import usecase.GetPopularSearchTermsUseCase
import usecase.GetSearchDataUseCase
import usecase.GetSearchDetailsUseCase
import java.util.Calendar
import java.util.UUID
import javax.inject.Inject

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val getSearchDetailsUseCase: GetSearchDetailsUseCase,
    private val getSearchDataUseCase: GetSearchDataUseCase,
    private val getPopularSearchTermsUseCase: GetPopularSearchTermsUseCase,
    private val getHistorySearchTermsUseCase: GetHistorySearchTermsUseCase,
    private val getDoubleRemoteConfigUseCase: GetDoubleRemoteConfigUseCase
) : BaseViewModel<SearchIntent, SearchViewState>(SearchViewState()) {

    /**
     * Set only by searchProductsQuery; SearchStarted saves whatever it holds, so it is empty if no
     * search ran yet.
     */
    var query: String = ""
        private set
    /**
     * Sent as matrix, 0 when null; unlike the state filter it is not cleared after a search.
     */
    var filter: SortOption? = null

    // "G-" prefix for guests, "U-" otherwise.
    private val sessionId by lazy {
        // Built once on first use and reused by every later search of this ViewModel, so guest
        // status is checked only then.
        if (GuestUserChecker.isGuest(LocaleProvider.getUserModel()))
            "G-${UUID.randomUUID()}T${Calendar.getInstance().time}"
        else "U-${UUID.randomUUID()}T${Calendar.getInstance().time}"
    }

    /**
     * Null until Init has delivered details holding a store; store-dependent intents then return
     * early and searches send empty ids.
     */
    val currentStore: StoreEntity?
        get() = state.value.requiredDataResult?.getOrNull()?.storeEntity

    /**
     * Reads currentStore once when called; before Init supplies a store, this observes the terms
     * of an empty id and does not switch later.
     */
    fun observeSearchHistory(): LiveData<List<SearchHistoryTerm>> =
        getHistorySearchTermsUseCase.getTerms(currentStore?.id ?: "").asLiveData()

    override suspend fun handleIntent(intent: SearchIntent) {
        when (intent) {
            is SearchIntent.Init -> {
                // Each emitted result replaces requiredDataResult, so currentStore follows the
                // latest emission.
                getSearchDetailsUseCase(SearchDetailsParams(intent.store?.id, intent.searchText, intent.order?.orderId))
                    .collect { value ->
                        state.value = state.value.copy(
                            requiredDataResult = value
                        )
                    }
            }
            is SearchIntent.LoadPopularSearchTerms -> {
                val id = currentStore?.id
                // Blank or missing ids skip the request, leaving popularItemsResult as it was.
                if (id.isNullOrBlank()) {
                    return
                }

                getPopularSearchTermsUseCase(id).collect { value ->
                    state.value = state.value.copy(
                        popularItemsResult = value
                    )
                }
            }
            SearchIntent.SearchStarted -> {
                val id = currentStore?.id
                if (id.isNullOrBlank()) {
                    return
                }
                val searchHistory = SearchHistoryTerm(query, id)
                getHistorySearchTermsUseCase.saveTerm(searchHistory)
            }

            SearchIntent.ClearSearchHistory -> {
                val id = currentStore?.id
                if (id.isNullOrBlank()) {
                    return
                }
                getHistorySearchTermsUseCase.clearTerms(
                    id
                )
            }

            is SearchIntent.SetFilter -> {
                // Consumed by the next searchProductsQuery, which then sets it back to null.
                state.value = state.value.copy(
                    filter = intent.filter
                )
            }

            is SearchIntent.SetSearchSource -> {
                state.value = state.value.copy(searchSource = intent.source)
            }
        }
    }


    suspend fun searchProductsQuery(
        query: String, brandId: String,
        categoryId: String
    ): Flow<PagingData<ItemSearchModel>> {
        this.query = query
        // Fetched afresh for every search and used by both store-specific params below.
        val suggestion = fetchRemoteValue()
        // Without a current store, the store id and retailer code are sent empty and
        // allowReplacements is sent as 0.
        val searchResult =
            getSearchDataUseCase(
                SearchDataParams(
                    query = query,
                    storeId = currentStore?.id ?: "",
                    retailerCode = currentStore?.name ?: "",
                    brandId = brandId,
                    allowReplacements = currentStore?.allowReplacements ?: 0,
                    matrix = filter?.id ?: 0,
                    sessionId = sessionId,
                    isGrocery = AppController.isGrocery,
                    categoryId = categoryId,
                    filter = state.value.filter,
                    selectedStoreBranchId = selectedStoreLabelOrNull(suggestion),
                    selectedStoreFull = validPriceOrNull(suggestion)
                )
            )
        // Cleared after the params are built, so a SetFilter value applies to exactly one search.
        state.value = state.value.copy(filter = null)
        return searchResult
    }


    private suspend fun fetchRemoteValue(): Double =
        getDoubleValue(getDoubleRemoteConfigUseCase)

    // Only passed on for "Grocery Modern" stores when the remote value is set.
    private fun validPriceOrNull(price: Double): Double? {
        // For example, 2.5 with retailerId "grocery modern" is kept; -1.0, any other retailer or
        // no store gives null.
        val isGroceryModern =
            price > -1.0 && currentStore?.retailerId.equals(
                "Grocery Modern",
                ignoreCase = true
            )
        return price.takeIf { isGroceryModern }
    }

    /**
     * Same check as validPriceOrNull, but yields storeBranchId, which can still be null when the
     * check passes.
     */
    private fun selectedStoreLabelOrNull(price: Double): String? {
        val branchId = currentStore?.storeBranchId
        val isGroceryModern =
            price > -1.0 && currentStore?.retailerId.equals(
                "Grocery Modern",
                ignoreCase = true
            )
        return branchId.takeIf { isGroceryModern }
    }
}
