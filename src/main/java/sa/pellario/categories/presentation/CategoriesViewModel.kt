package sa.pellario.categories.presentation

import analytics.AddressAnalytics
import jv.BaseViewModel
import lk.GetStringRemoteConfig
import mx.GetStoreCategoriesUseCase
import ov.CategoriesResult
import px.StoreCategoriesRequest
import javax.inject.Inject
import y9.AppAnalytics

class CategoriesViewModel @Inject constructor(
    private val getStoreCategoriesUseCase: GetStoreCategoriesUseCase,
    private val getStringRemoteConfigUseCase: GetStringRemoteConfig,
) : BaseViewModel<ChatSupportBinding, CategoriesUiState>(
    CategoriesUiState(),
) {

    override suspend fun handleIntent(intent: ChatSupportBinding) {
        when (intent) {
            is ChatSupportBinding.LoadCategories -> {
                val preloadedCategories = intent.categories
                // A non-empty preloaded list is shown as is and the use case is never called; only
                // a null or empty list falls through to a fetch.
                if (!preloadedCategories.isNullOrEmpty()) {
                    mutableState().value = mutableState().value.copy(
                        result = CategoriesResult.Success(preloadedCategories),
                    )
                    return
                }
                val params = StoreCategoriesRequest(
                    parentId = intent.categoryId,
                    storeId = intent.storeId,
                )
                val result = getStoreCategoriesUseCase.execute(params)
                // The use case result replaces the previous one whether it succeeded or not.
                mutableState().value = mutableState().value.copy(result = result)
            }

            is ChatSupportBinding.CategorySelected -> {
                val category = intent.category
                AppAnalytics.getInstance().trackCategorySelected(categoryId = category.id)
                AddressAnalytics.getInstance().trackCategoryClicked(
                    category = category.mixPanelCategoryName,
                    categoryId = category.id,
                    categoryName = category.mixPanelCategoryName ?: "",
                    customerSelectedUniqueId = intent.position,
                    customerSelectedUniqueIdLocal = intent.sectionName,
                    screenName = intent.screenName,
                )
                // Here a missing mixPanelCategoryName falls back to the title, while the click
                // event above sends an empty string instead.
                AppAnalytics.getInstance().trackStoreCategory(
                    store = intent.store,
                    categoryName = category.mixPanelCategoryName ?: category.title,
                )
            }
        }
    }
}
