/*
 * Loads the current store's favourite, past-ordered and recommended products, and drives four
 * layout flags that pick which screen state is visible. Each public load runs in viewModelScope,
 * reads a double from remote config, and checks that AppController.currentStore exists with a
 * non-empty storeId. It then subscribes to a repository Rx call on the io scheduler and handles
 * the result on the main thread. The three result handlers merge product quantities into one
 * shared map, report unavailable products to analytics and publish the list. Subscriptions live in
 * one CompositeDisposable that is cleared when the view model is cleared.
 */
package com.norlaria.nanamarket.favourite.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.BaseItem
import dagger.hilt.android.lifecycle.HiltViewModel
import d9.FavouriteResponse
import e9.FavouriteRepo
import eb.PastItemsResponse
import analytics.AddressAnalytics
import analytics.AddressSource
import javax.inject.Inject
import kotlinx.coroutines.launch
import kx.RecommendedResponse
import livedata.MutableLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import remoteconfig.GetDoubleRemoteConfigUseCase
import remoteconfig.readDoubleConfig
import orders.OrderUtils
import cart.CartItem

@HiltViewModel
class FavouriteMainViewModel @Inject constructor(
    mFavouriteRepo: FavouriteRepo,
    getDoubleRemoteConfigUseCase: GetDoubleRemoteConfigUseCase
) : ViewModel() {
    private val favouriteRepo = mFavouriteRepo
    private val remoteConfigUseCase = getDoubleRemoteConfigUseCase

    /**
     * Filled only by the favourites load; an empty or null response publishes an empty list rather
     * than null.
     */
    val favouriteProducts = MutableLiveData<List<Product>>()
    /**
     * Written by both the past-items load and the recommended load, so whichever response arrives
     * last decides its contents.
     */
    val pastProducts = MutableLiveData<List<Product>>()
    /**
     * Set to true after every successful favourite update and never reset to false here, so
     * observers see only repeated true values.
     */
    val favouriteUpdated = MutableLiveData<Boolean>()

    /**
     * Each result handler first clears all four flags and then sets either content or no-data to
     * true. onError leaves them unchanged, so after a failed load showLoadingLayout stays as it
     * was.
     */
    val showContentLayout = ObservableBoolean()
    val showLoadingLayout = ObservableBoolean()
    val showNoDataLayout = ObservableBoolean()
    val showNoInternetLayout = ObservableBoolean()

    private val errorLiveData by lazy { MutableLiveData<Throwable>() }

    /**
     * Returns the same LiveData instance as errorLiveData, so values posted by onError reach
     * observers of errorEvents.
     */
    val errorEvents: MutableLiveData<Throwable> by lazy { errorLiveData }

    /**
     * clear() disposes the held subscriptions and keeps the container usable, so later loads can
     * still add to it.
     */
    private val disposable by lazy { CompositeDisposable() }

    override fun onCleared() {
        // Disposing here stops pending repository callbacks from writing LiveData or flags after
        // the view model has been cleared.
        disposable.clear()
        super.onCleared()
    }


    private val countLiveData by lazy { MutableLiveData<Int>() }
    val count: MutableLiveData<Int> get() = countLiveData

    /**
     * Keyed by product id. Entries are only added or overwritten, never removed. With Map plus,
     * the right side wins: {"a":1} + {"a":3,"b":2} gives {"a":3,"b":2}.
     */
    private val quantityMapLiveData by lazy { MutableLiveEvent<Map<String, Int>>() }

    /**
     * Used only as the page size for recommended products.
     */
    private val pageSize = 500

    /**
     * Success handler for the past-items request. The quantity merge happens before the flags
     * change, so quantities are already in the map when pastProducts updates.
     */
    private fun onPastItemsLoaded(response: PastItemsResponse) {
        val currentMap = quantityMapLiveData.value ?: emptyMap()
        val mergedMap = currentMap + response.quantities
        quantityMapLiveData.value = mergedMap

        hideAllLayout()
        // Reports ids whose available value is below 1, so a product with available 0 is counted.
        // A null product list sends null ids.
        AddressAnalytics.getInstance().trackProductList(
            addressSource = AddressSource.PASTITEMSORDER.value,
            unAvailableProductIds = response.products?.filter { it.available < 1 }?.map { it.pro_id }
        )

        showLoadingLayout.set(false)
        if (response.products.isNullOrEmpty()) {
            showNoDataLayout.set(true)
            showContentLayout.set(false)
            pastProducts.value = emptyList()
        } else {
            showContentLayout.set(true)
            pastProducts.value = response.products ?: emptyList()
        }
    }
    /**
     * Returns -1 for an id missing from the map, which callers can tell apart from a stored
     * quantity of 0.
     */
    fun getProductQuantity(productId: String): Int {
        return (quantityMapLiveData.value ?: emptyMap())[productId] ?: -1
    }

    /**
     * Recommended results are posted to pastProducts, the same LiveData the past-items load fills,
     * and their quantities go into the same map.
     */
    private fun onRecommendedLoaded(response: RecommendedResponse) {
        quantityMapLiveData.value = (quantityMapLiveData.value ?: emptyMap()) + response.quantities
        hideAllLayout()
        AddressAnalytics.getInstance().trackProductList(
            addressSource = AddressSource.RECOMMENDED_PRODUCTS.value,
            landingSource = AddressSource.RECOMMENDED_PRODUCTS.value,
            unAvailableProductIds = response.products?.filter { it.available < 1 }?.map { it.pro_id }
        )

        // Same flag and list handling as the past-items handler, but tagged with the recommended
        // source for both address and landing in analytics.
        showLoadingLayout.set(false)
        if (response.products.isNullOrEmpty()) {
            showNoDataLayout.set(true)
            showContentLayout.set(false)
            pastProducts.value = emptyList()
        } else {
            showContentLayout.set(true)
            pastProducts.value = response.products ?: emptyList()
        }
    }



    // helper to hide all layouts
    private fun hideAllLayout() {
        showLoadingLayout.set(false)
        showNoDataLayout.set(false)
        showNoInternetLayout.set(false)
        showContentLayout.set(false)
    }


    /**
     * Awaits the remote config value before checking the store, so the request starts only after
     * that read finishes.
     */
    fun getAllStorePastProducts() {
        viewModelScope.launch {
            val tModel = loadRemoteValue()

            if (AppController.currentStore != null && !AppController.currentStore!!.storeId.isNullOrEmpty()) {
                showLoadingLayout.set(true)
                val currentStore = AppController.currentStore!!

                // The branch id and price are sent only when resolveBranchId and validPriceOrNull
                // accept the config value; otherwise both arguments are null.
                val disp = favouriteRepo.getPastProducts(
                    currentStore.storeId,
                    currentStore.allow_replacements,
                    resolveBranchId(currentStore, tModel),
                    validPriceOrNull(currentStore, tModel)
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> onPastItemsLoaded(response) },
                        { throwable -> onError(throwable) }
                    )

                disposable.add(disp)

            } else {
                // With no store or an empty storeId, no request is made and the no-data state is
                // shown directly.
                hideAllLayout()
                showNoDataLayout.set(true)
            }
        }
    }

    private fun onError(error: Throwable) {
        error.printStackTrace()
        // Setting value requires the main thread. Every subscription here observes on
        // AndroidSchedulers.mainThread, which meets that requirement.
        errorLiveData.value = error
    }

    fun addOrRemoveFavourite(store: Store, product: Product, quantity: Int) {
        // Only a quantity of exactly 1 counts as an add for analytics; every other value,
        // including 0, is tracked as a removal. The quantity itself goes to the repository
        // unchanged.
        val isAdd = quantity == 1
        AddressAnalytics.getInstance().trackFavouriteChange(product, store, isAdd)
        val d = favouriteRepo.updateFavourite(store.storeId, product.pro_id, quantity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onFavouriteUpdated(response) }, { th -> onError(th) })
        disposable.add(d)
    }

    /**
     * Counts cart items for the current store's active list. With no current store the count
     * becomes 0.
     */
    fun updateCount() {
        val cartItems = if (AppController.currentStore != null)
            OrderUtils.getCartItems(
                AppController.currentStore!!.active_list_id,
                AppController.currentStore!!.storeId
            )
        else ArrayList<CartItem>()
        countLiveData.value = cartItems.size

    }

    private fun onFavouriteUpdated(response: BaseItem) {
        favouriteUpdated.value = true
    }


    private suspend fun loadRemoteValue(): Double {
        return readDoubleConfig(remoteConfigUseCase)
    }


    /**
     * Awaits the remote config read but discards its value. It requests up to pageSize items, 500,
     * for the current store.
     */
    fun getRecommendedProducts() {
        viewModelScope.launch {
            loadRemoteValue()
            if (AppController.currentStore != null && !AppController.currentStore!!.storeId.isNullOrEmpty()) {
                showLoadingLayout.set(true)
                val currentStore = AppController.currentStore!!
                val disp = favouriteRepo.getRecommendedProducts(currentStore.storeId, pageSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> onRecommendedLoaded(response) }, { throwable -> onError(throwable) })

                disposable.add(disp)
            } else {
                hideAllLayout()
                showNoDataLayout.set(true)
            }
        }
    }

    fun getAllStoreFavouriteProducts() {
        viewModelScope.launch {
            val tModel = loadRemoteValue()
            if (AppController.currentStore != null && !AppController.currentStore!!.storeId.isNullOrEmpty()) {
                val currentStore = AppController.currentStore!!
                showLoadingLayout.set(true)
                val disp = favouriteRepo.getFavouriteProducts(
                    currentStore.storeId,
                    currentStore.allow_replacements,
                    resolveBranchId(currentStore, tModel),
                    validPriceOrNull(currentStore, tModel)
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> onFavouriteLoaded(response) },
                        { th -> onError(th) }
                    )

                disposable.add(disp)
            } else {
                hideAllLayout()
                showNoDataLayout.set(true)
            }
        }
    }

    /**
     * Returns the store's branch id only when priceW is above -1.0 and the market segment equals
     * "Grocery Modern" in any letter case. For example, 2.5 with segment "grocery modern" gives
     * the branch id, while -1.0 gives null.
     */
    private fun resolveBranchId(store: Store, priceW: Double): String? {
        val storeBranchId = store.storeBranchId
        return if (priceW > -1.0 && store.marketSegment.equals("Grocery Modern", ignoreCase = true))
            storeBranchId
        else null
    }

    private fun validPriceOrNull(store: Store, price: Double): Double? {
        // Uses the same two conditions as resolveBranchId, so the branch id and the price are
        // always both sent or both null.
        return if (price > -1.0 && store.marketSegment.equals("Grocery Modern", ignoreCase = true))
            price
        else null
    }


    /**
     * Success handler for favourites. It follows the same steps as the past-items handler, but
     * publishes to favouriteProducts with the favourite analytics source.
     */
    private fun onFavouriteLoaded(response: FavouriteResponse) {
        val currentMap = quantityMapLiveData.value ?: emptyMap()
        val mergedMap = currentMap + response.quantities
        quantityMapLiveData.value = mergedMap

        hideAllLayout()
        showLoadingLayout.set(false)
        AddressAnalytics.getInstance().trackProductList(
            addressSource = AddressSource.FAVOURITE.value,
            unAvailableProductIds = response.products?.filter { it.available < 1 }?.map { it.pro_id }
        )
        if (response.products.isNullOrEmpty())  {
            showNoDataLayout.set(true)
            showContentLayout.set(false)
            favouriteProducts.value = emptyList()
        } else {
            showContentLayout.set(true)
            favouriteProducts.value = response.products
        }
    }

}
