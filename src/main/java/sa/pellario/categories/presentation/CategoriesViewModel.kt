/*
 * Turns categories intents into state updates and analytics calls. A Fetch intent either reuses
 * the categories it carries or asks the store-categories use case for them, and it stores the
 * outcome in the categories field of the UI state. A Select intent sends three analytics events
 * for the chosen category and leaves the state as it is.
 */
package sa.pellario.categories.presentation

import analytics.AddressAnalytics
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import remoteconfig.GetStringRemoteConfig
import request.StoreCategoriesRequest
import sa.pellario.core.functional.Either
import usecase.GetStoreCategoriesUseCase
import javax.inject.Inject
import y9.AppAnalytics

@HiltViewModel
class CategoriesViewModel @Inject constructor(
    private val getStoreCategoriesUseCase: GetStoreCategoriesUseCase,
    private val getStringRemoteConfigUseCase: GetStringRemoteConfig,
) : BaseViewModel<CategoriesIntent, CategoriesUiState>(
    CategoriesUiState(),
) {

    override suspend fun handleIntent(intent: CategoriesIntent) {
        when (intent) {
            is CategoriesIntent.Fetch -> {
                val preloadedCategories = intent.categories
                // A null list and an empty list both fall through to the use case, so a caller
                // that passes an empty list still triggers a fetch.
                if (!preloadedCategories.isNullOrEmpty()) {
                    state.value = state.value.copy(
                        categories = Either.Right(preloadedCategories),
                    )
                    // Returning here skips the use case, so the preloaded list is not replaced by
                    // a fetched one.
                    return
                }
                val params = StoreCategoriesRequest(
                    storeGroupId = intent.storeId,
                    primaryOnly = true,
                )
                val result = getStoreCategoriesUseCase(params)
                // The result is stored as it comes, so a failed fetch replaces any categories
                // shown before.
                state.value = state.value.copy(categories = result)
            }

            is CategoriesIntent.Select -> {
                val category = intent.category
                AppAnalytics.getInstance().trackCategorySelected(categoryId = category.id)
                // The category argument gets the name as it is, possibly null, while categoryName
                // gets an empty string when the name is missing.
                AddressAnalytics.getInstance().trackCategoryClicked(
                    category = category.mixPanelCategoryName,
                    categoryId = category.id,
                    categoryName = category.mixPanelCategoryName ?: "",
                    customerSelectedUniqueId = intent.position,
                    customerSelectedUniqueIdLocal = intent.sectionName,
                    screenName = intent.screenName,
                )
                AppAnalytics.getInstance().trackStoreCategory(
                    store = intent.store,
                    categoryName = category.mixPanelCategoryName ?: category.title,
                )
            }
        }
    }
}
