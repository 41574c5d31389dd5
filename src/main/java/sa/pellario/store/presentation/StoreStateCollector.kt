/*
 * Applies each emitted StoreUiState to StoreFragment. It first sets the progress bar and
 * pull-to-refresh, then compares the new value with the fragment's stored uiState field by field.
 * For each field that differs, it stores a copy of the current state with only that field
 * replaced, through onUiStateChanged. It then sends the new value to the matching fragment
 * callback. Fields that are equal are skipped, so repeating an emission does not render those
 * sections again.
 */
package sa.pellario.store.presentation

import androidx.core.view.isVisible

import kotlinx.coroutines.flow.FlowCollector

import sa.pellario.core.functional.Resource

internal class StoreStateCollector(private val fragment: StoreFragment) : FlowCollector<StoreUiState> {
    override suspend fun emit(value: StoreUiState) {
        fragment.contentBinding.progressBar.isVisible = value.isLoading
        if (value.isLoading) {
            fragment.mainBinding.swipeRefreshLayout.isEnabled = false
        } else {
            // Once loading ends, swipe-to-refresh is enabled only while the fragment reports its
            // app bar as expanded.
            fragment.mainBinding.swipeRefreshLayout.isEnabled = fragment.appbarExpandedState
        }
        // The refresh spinner is cleared only after loading finishes; while loading, isRefreshing
        // keeps its current value.
        if (!value.isLoading) fragment.mainBinding.swipeRefreshLayout.isRefreshing = false

        // Every branch reads fragment.uiState afresh, so each copy starts from the state saved by
        // earlier branches in this same emit, not from a snapshot taken at entry.
        if (fragment.uiState.firstTimeSlot != value.firstTimeSlot) {
            fragment.onUiStateChanged(fragment.uiState.copy(firstTimeSlot = value.firstTimeSlot))
            // Loading and other Resource states store the new slot but call no fragment method.
            when (val stateUi = value.firstTimeSlot) {
                is Resource.Success -> fragment.onFirstTimeSlotLoaded(stateUi.value)

                is Resource.Error -> fragment.onFirstTimeSlotError(stateUi.value)

                else -> Unit
            }
        }
        if (fragment.uiState.banners != value.banners) {
            fragment.onUiStateChanged(fragment.uiState.copy(banners = value.banners))
            // A null field is stored but triggers no callback. Otherwise fold hands a Failure to
            // the failed handler and a loaded value to the success handler.
            value.banners?.fold(OnStoreBannersFailedHandler(fragment), OnStoreBannersSuccessHandler(fragment))
        }
        if (fragment.uiState.categories != value.categories) {
            fragment.onUiStateChanged(fragment.uiState.copy(categories = value.categories))
            value.categories?.fold(OnStoreCategoriesFailedHandler(fragment), OnStoreCategoriesSuccessHandler(fragment))
        }
        if (fragment.uiState.recommended != value.recommended) {
            fragment.onUiStateChanged(fragment.uiState.copy(recommended = value.recommended))
            value.recommended?.fold(OnStoreRecommendedProductsFailedHandler(fragment), OnStoreRecommendedProductsSuccessHandler(fragment))
        }
        if (fragment.uiState.offers != value.offers) {
            fragment.onUiStateChanged(fragment.uiState.copy(offers = value.offers))
            value.offers?.fold(OnStoreOfferProductsFailedHandler(fragment), OnStoreOfferProductsSuccessHandler(fragment))
        }
        if (fragment.uiState.storeProducts != value.storeProducts) {
            fragment.onUiStateChanged(fragment.uiState.copy(storeProducts = value.storeProducts))
            value.storeProducts?.fold(OnStoreProductsFailedHandler(fragment), OnStoreProductsSuccessHandler(fragment))
        }
        if (fragment.uiState.favouriteCategory != value.favouriteCategory) {
            fragment.onUiStateChanged(fragment.uiState.copy(favouriteCategory = value.favouriteCategory))
            value.favouriteCategory?.fold(OnStoreFavouriteCategoryFailedHandler(fragment), OnStoreFavouriteCategorySuccessHandler(fragment))
        }
        if (fragment.uiState.buyAgainCategory != value.buyAgainCategory) {
            fragment.onUiStateChanged(fragment.uiState.copy(buyAgainCategory = value.buyAgainCategory))
            value.buyAgainCategory?.fold(OnStoreBuyAgainCategoryFailedHandler(fragment), OnStoreBuyAgainCategorySuccessHandler(fragment))
        }
        if (fragment.uiState.cart != value.cart) {
            fragment.onUiStateChanged(fragment.uiState.copy(cart = value.cart))
            // The cart field drives the not-paid-order cart status callbacks rather than a store
            // section.
            value.cart?.fold(OnCheckCartStatusForNotPaidOrderFailedHandler(fragment), OnCheckCartStatusForNotPaidOrderSuccessHandler(fragment))
        }
        if (fragment.uiState.brands != value.brands) {
            fragment.onUiStateChanged(fragment.uiState.copy(brands = value.brands))
            value.brands?.fold(OnStoreBrandsFailedHandler(fragment), OnStoreBrandsSuccessHandler(fragment))
        }
    }
}
