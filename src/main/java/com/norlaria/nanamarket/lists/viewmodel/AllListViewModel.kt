/*
 * Builds and shows the multi-store cart screen. It builds a request from the stores and list items
 * held locally, fetches priced carts through the lists repository with RxJava, and turns the
 * response into CartDetails groups, totals text and flags bound to the UI.
 * sendMultiCheckoutRequest starts the flow: it sets allLists, starts first-time-slot lookups
 * alongside the fetch, and on success onDataLoaded stores storeCarts and runs loadCheckoutData,
 * which writes the carts into the local order store through OrderUtils before publishing them.
 * storeCarts and allLists are shared state that handleStoreSelection, onStorePicked and the
 * analytics helpers read later, so those calls only make sense after a load. On a failed fetch the
 * repository's cached carts are posted instead.
 */
package com.norlaria.nanamarket.lists.viewmodel

import android.annotation.SuppressLint

import androidx.collection.ArrayMap
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.lists.view.ReplacementsBottomSheetFragment
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store

import addressusecases.GetActiveAddressUseCase

import analytics.CartAnalytics

import bundles.BundleType
import bundles.ProductGroup

import carts.CartDetails

import checkout.AllListsRequest
import checkout.AllListsResponse
import checkout.CartBundle
import checkout.StoreCart

import cart.CartItem

import events.AddItemEvent

import java.util.Locale

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import livedata.MutableLiveEvent

import logging.Logger as AppLogger

import mappers.AddressMapper

import nana.client.address.boundaries.entities.AddressEntity

import orders.OrderUtils

import params.FirstTimeSlotParams

import catalog.Promotion

import remoteconfig.GetDoubleRemoteConfigUseCase
import remoteconfig.getConfigValue

import repository.ListsRepository

import outcome.Outcome as DataResult
import outcome.valueOrNull

import sa.pellario.home.domain.entities.TimeSlotStateEntity

import storedomain.GetFirstTimeSlotUseCase
import storedomain.GetRecommendationProductsInCartUseCase

import timeslots.CartTimeSlot

import tracking.CheckoutAnalytics

import locale.LocaleProvider

import guest.GuestUserChecker

/**
 * Hilt-injected view model for the cart screen; it keeps the last response in storeCarts and
 * exposes the results through LiveData for navigation and carts and through observables for
 * data-bound views.
 */
@HiltViewModel
class AllListViewModel @Inject constructor(
    private val mListsRepository: ListsRepository,
    private val getFirstTimeSlotUseCase: GetFirstTimeSlotUseCase,
    private val getDoubleRemoteConfigUseCase: GetDoubleRemoteConfigUseCase,
    private val getActiveAddressUseCase: GetActiveAddressUseCase,
    private val getRecommendationProductsInCartUseCase: GetRecommendationProductsInCartUseCase,
) : ViewModel() {

    /**
     * Overwritten by the total of whichever store was last read by the single-store branch of
     * loadCheckoutData, getDiscountForStore, getCartTotalForStore or updateStoreSummary.
     */
    private var cartTotal: Float = 0f
    /**
     * Set only in the single-store branch of loadCheckoutData, and only when the cart's discount
     * is above zero.
     */
    private var discount: Float = 0f
    var enabledLiveData = MutableLiveData<Boolean>()
        private set
    var progressLiveData = MutableLiveData<Boolean>()
        private set
    var emptyStateObservable = ObservableBoolean()
        private set
    var showLoading = ObservableBoolean()
        private set
    /**
     * The last request sent; onStorePicked narrows its lists to one store, and
     * handleStoreSelection checks for exactly one list.
     */
    var allLists = AllListsRequest()
    /**
     * Carts from the last successful response; replaced in onDataLoaded and narrowed to one store
     * by onStorePicked.
     */
    var storeCarts: ArrayList<StoreCart>? = ArrayList()
        private set
    var cartsLiveData = MutableLiveData<ArrayList<CartDetails>>()
        private set
    var belowMinimumOrder = ObservableBoolean()
        private set
    var hasMeasuredItems = ObservableBoolean()
        private set
    var multipleStores = ObservableBoolean()
        private set
    var subtotalText = ObservableField<String>()
        private set
    private var discountText = ObservableField<String>()
    var hasDiscount = ObservableBoolean()
        private set
    var savingsText = ObservableField<String>()
        private set
    /**
     * Receives the current cartsLiveData value when handleStoreSelection cannot go straight to a
     * single store.
     */
    var cartsEvent = MutableLiveData<ArrayList<CartDetails>>()
        private set
    private var completedLiveData = MutableLiveData<Boolean>()
    var activeStoreLiveData = MutableLiveData<Store>()
        private set
    var storeLiveData = MutableLiveData<Store>()
        private set
    var hasItems = ObservableBoolean()
        private set
    var showCheckoutButton = ObservableBoolean()
        private set
    private val disposable by lazy { CompositeDisposable() }
    private var currency = ""
    private val booleanEvent by lazy { MutableLiveData<Boolean>() }
    /**
     * Exposes the same instance as booleanEvent, so a value posted to either one reaches the same
     * observers.
     */
    val booleanLiveData: MutableLiveData<Boolean> by lazy { booleanEvent }
    private val errorEvent by lazy { MutableLiveData<Throwable>() }
    val errorLiveData: MutableLiveData<Throwable> by lazy { errorEvent }
    val navigateHome: MutableLiveEvent<Boolean> = MutableLiveEvent()
    /**
     * Each post holds a new map with at most one store's entry, so observers get one store per
     * emission (an empty map when that store's lookup failed).
     */
    val timeSlotsByStore =
        MutableLiveData<ArrayMap<String, CartTimeSlot>>()

    /**
     * Both flags start as true and keep that value until loadCheckoutData or a time-slot result
     * decides otherwise.
     */
    init {
        belowMinimumOrder.set(true)
        multipleStores.set(true)
    }

    /**
     * runBlocking makes this blocking: the calling thread waits until the active-address use case
     * finishes. syncCustomProducts calls it once for each cart.
     */
    fun getCurrentSelectedAddress(): AddressEntity? = runBlocking {
        getActiveAddressUseCase().valueOrNull()
    }

    /**
     * For each store cart, the groups come in this order: completed bundles, then not-completed
     * bundles, then one notBundle group of loose products plus the custom items saved locally. A
     * cart whose products list is null is left out entirely, even when it has bundles. Every
     * CartDetails starts in the TimeSlotStateEntity.Loading state.
     */
    fun buildCarts(aList: ArrayList<StoreCart>, addressId: String?): ArrayList<CartDetails> {
        val cartDetailsList = ArrayList<CartDetails>()
        for (cart in aList) {
            val productGroups = ArrayList<ProductGroup>()
            if (!cart.completedBundles.isNullOrEmpty()) {
                productGroups.addAll(buildProductGroups(cart.completedBundles, BundleType.completed, cart.store))
            }
            if (!cart.notCompletedBundles.isNullOrEmpty()) {
                productGroups.addAll(buildProductGroups(cart.notCompletedBundles, BundleType.notCompleted, cart.store))
            }
            if (cart.products != null) {
                if (cart.store != null) {
                    // products with notes are custom items; they are added again from the local list below
                    cart.products?.removeAll { product -> !product.notes.isNullOrEmpty() }
                    // Custom items saved for this store's active list become Product rows with
                    // custom and available set to 1. The title is also copied into notes, and
                    // notes are what syncCustomProducts uses to tell custom items apart.
                    val oldCustomProduct = OrderUtils.getCustomProducts(cart.store?.active_list_id!!, cart.store?.storeId)
                    for (oldProduct in oldCustomProduct) {
                        val product = Product()
                        product.title = oldProduct.title
                        product.notes = oldProduct.title
                        product.pro_id = oldProduct.product_id
                        product.proItemId = oldProduct.product_id
                        product.quantity = oldProduct.quantity.toFloat()
                        product.img = oldProduct.img
                        product.custom = 1
                        product.available = 1
                        cart.products?.add(product)
                    }
                    // Arguments follow buildProductGroups' order: no title, price 0, price and
                    // quantity shown, available, not promotional.
                    val customGroup = ProductGroup(
                        BundleType.notBundle,
                        null,
                        cart.products!!,
                        0f,
                        true,
                        true,
                        true,
                        false
                    )
                    // The group wraps cart.products itself, so it is dropped only when the cart
                    // has neither loose nor custom products.
                    if (!customGroup.products.isNullOrEmpty()) {
                        productGroups.add(customGroup)
                    }
                }
                // The given address is only filled in when the store carries none, so an address
                // already on the store is kept.
                if (cart.store?.getaddress_ID() == null) {
                    cart.store?.setAddress_ID(addressId)
                }
                cartDetailsList.add(
                    CartDetails(
                        cart.store,
                        cart.totals,
                        productGroups,
                        TimeSlotStateEntity.Loading,
                        cart.cartId
                    )
                )
            }
        }
        return cartDetailsList
    }

    /**
     * Skips bundles that have a linkedBundle or no products. Every product in a kept bundle gets a
     * new Promotion carrying the bundle's title and id, and its added-to-cart date is looked up by
     * the store's active list id (0 when the store is null).
     */
    private fun buildProductGroups(
        bundles: ArrayList<CartBundle>?,
        type: BundleType,
        store: Store?
    ): ArrayList<ProductGroup> {
        val groups = ArrayList<ProductGroup>()
        for (bundle in bundles!!) {
            if (bundle.linkedBundle == null && !bundle.products.isNullOrEmpty()) {
                val products = bundle.products!!
                for (product in products) {
                    product.promotion = Promotion()
                    product.promotion?.title = bundle.promotionTitle
                    product.promotion?.promotionId = bundle.promotionId
                    product.addedToCartDate = product.getProductAddCart(store?.active_list_id ?: 0L)
                }
                val group = ProductGroup(
                    type,
                    bundle.title,
                    sortByAddedDate(products),
                    bundle.price,
                    bundle.showPrice,
                    bundle.showQuantity,
                    bundle.available == 1,
                    bundle.promotional == 1
                )
                if (group.products != null && group.products.size > 0) {
                    groups.add(group)
                }
            }
        }
        return groups
    }

    /**
     * Sorts the given list in place and returns that same list; for example, added dates 5, 9, 7
     * become 9, 7, 5.
     */
    private fun sortByAddedDate(products: ArrayList<Product>): ArrayList<Product> {
        products.sortByDescending { it.addedToCartDate }
        return products
    }

    /**
     * Runs on the main thread because of observeOn. A response with null carts becomes an empty
     * list, which sends loadCheckoutData into its empty-state branch.
     */
    private fun onDataLoaded(response: AllListsResponse) {
        showLoading.set(false)
        storeCarts = response.carts ?: ArrayList()
        loadCheckoutData()
    }

    /**
     * True only when AppController.supportPhone equals "B" and the saved user model is not a
     * guest; it decides whether time-slot entries also carry cart recommendations.
     */
    private fun needsAddressSelection(): Boolean {
        return AppController.supportPhone == "B" && !GuestUserChecker.isGuest(LocaleProvider.getUserModel())
    }

    // stores every cart locally, merging quantities of repeated products, and drops stale PID items
    private fun syncCustomProducts(carts: ArrayList<CartDetails>): Boolean {
        for (cart in carts) {
            if (cart.store != null && !cart.store?.storeId.isNullOrEmpty()) {
                val store = cart.store!!
                // The store is saved with the current address before its cart id, for every cart
                // that has a store id.
                OrderUtils.saveStore(store, getCurrentSelectedAddress()?.let { AddressMapper.toAddress(it) }, "", true)
                OrderUtils.saveCartId(store.storeId, cart.cartId)
                // Keyed by pro_id; the Pair keeps the last product seen and the summed quantity.
                // For example, product A in a bundle with 2 and loose with 3 gives quantities[A] =
                // 5.
                val quantities = ArrayMap<String, Pair<Product, Float>>()
                // Holds the part of each product's quantity that came from auto-promotion rows.
                // For example, A at 2 with auto_promotion_add followed by A at 3 without it leaves
                // 2. A at 3 without it followed by A at 1 with it leaves 1.
                val promotionQuantities = ArrayMap<String, Pair<Product, Float>>()
                // Read before any addProduct call, so the deletion loop below checks the items
                // stored before this sync.
                val itemsList = OrderUtils.getAllItems(store.active_list_id, store.storeId!!)
                for (group in cart.groups) {
                    for (product in group.products) {
                        // Products with notes are custom items, so they are neither saved nor
                        // counted here.
                        if (product.notes.isNullOrEmpty()) {
                            OrderUtils.saveProduct(product, store.storeId)
                            if (quantities[product.pro_id] != null) {
                                val quantity = (quantities[product.pro_id]?.second ?: 0f) + product.quantity
                                quantities[product.pro_id] = Pair(product, quantity)
                                if (product.auto_promotion_add && promotionQuantities[product.pro_id] != null) {
                                    val promotionQuantity =
                                        (promotionQuantities[product.pro_id]?.second ?: 0f) + product.quantity
                                    promotionQuantities[product.pro_id] = Pair(product, promotionQuantity)
                                } else if (promotionQuantities[product.pro_id] != null) {
                                    promotionQuantities[product.pro_id]?.second ?: 0f
                                } else if (product.auto_promotion_add) {
                                    promotionQuantities[product.pro_id] = Pair(product, product.quantity)
                                }
                            } else {
                                quantities[product.pro_id] = Pair(product, product.quantity)
                                if (product.auto_promotion_add) {
                                    promotionQuantities[product.pro_id] = Pair(product, product.quantity)
                                }
                            }
                        }
                    }
                }
                if (quantities.isNotEmpty()) {
                    for ((key, value) in quantities) {
                        val promotionQuantity = if (promotionQuantities[key] != null) {
                            if (promotionQuantities[key]?.second != null) promotionQuantities[key]?.second else 0f
                        } else 0f
                        // Each product is written once with its merged quantity and the
                        // promotional part of it.
                        OrderUtils.addProduct(
                            value.first,
                            value.second,
                            0,
                            store.active_list_id,
                            null,
                            promotionQuantity ?: 0f,
                            null
                        )
                    }
                }
                // Stored items whose id starts with "PID" and that no longer appear in any group
                // are deleted together with their current stored quantity.
                for (item in itemsList) {
                    if (item.product_id.startsWith("PID") && !quantities.containsKey(item.product_id)) {
                        OrderUtils.deleteItem(
                            item.product_id,
                            OrderUtils.getItemQuantity(item.product_id, store.active_list_id),
                            store.active_list_id,
                            store.storeId
                        )
                    }
                }
            }
        }
        // Returns true whenever it finishes, so the check in loadCheckoutData passes unless an
        // exception is thrown first.
        return true
    }

    @SuppressLint("NullSafeMutableLiveData")
    fun loadCheckoutData() {
        AppLogger.log(" CHECKOUT setAllDataFromcheckout > true")
        val address: Address? = getCurrentSelectedAddress()?.let { AddressMapper.toAddress(it) }
        progressLiveData.postValue(true)
        if (!storeCarts.isNullOrEmpty()) {
            try {
                // The first cart's currency is used for all text, including when there are several
                // stores.
                currency = storeCarts!![0].store?.currency ?: ""
                val cartDetails = buildCarts(storeCarts!!, address?.addressId)
                if (syncCustomProducts(cartDetails)) {
                    cartsLiveData.postValue(cartDetails)

                    if (storeCarts!!.size > 1) {
                        multipleStores.set(true)
                    } else {
                        multipleStores.set(false)
                        storeCarts!![0].totals?.let { totals ->
                            if (totals.total != null) {
                                // Locale.US keeps '.' as the decimal mark; for example, currency
                                // "USD" and total 12.5 give "USD 12.50".
                                cartTotal = totals.total!!.toFloat()
                                subtotalText.set(
                                    "$currency ${
                                        String.format(
                                            Locale.US,
                                            "%.2f",
                                            totals.total!!.toFloat()
                                        )
                                    }"
                                )
                            } else {
                                val value: Float = 0f
                                subtotalText.set("$currency ${String.format(Locale.US, "%.2f", value)}")
                            }
                            // The discount text is set only for a positive discount; otherwise
                            // hasDiscount is cleared.
                            if (totals.discount != null && totals.discount!!.toFloat() > 0) {
                                discount = totals.discount!!.toFloat()

                                discountText.set(
                                    "$currency ${
                                        String.format(
                                            Locale.US,
                                            "%.2f",
                                            totals.discount!!.toFloat()
                                        )
                                    }"
                                )
                                hasDiscount.set(true)
                            } else hasDiscount.set(false)

                            // Savings come from getDiscountForStore, which is originalTotal minus
                            // total: 20 and 15 give "5.00". This sets hasDiscount even when the
                            // discount field was zero.
                            if (totals.originalTotal != null && totals.originalTotal!!.toFloat() > 0 &&
                                totals.originalTotal != totals.total
                            ) {
                                savingsText.set(
                                    "$currency ${
                                        String.format(
                                            Locale.US,
                                            "%.2f",
                                            getDiscountForStore(
                                                storeCarts!![0].store?.storeId ?: ""
                                            )
                                        )
                                    }"
                                )
                                hasDiscount.set(true)
                            }
                        }

                    }

                    // The note shows when any cart holds a weighed item.
                    hasMeasuredItems.set(storeCarts!!.any { cart -> cart.products?.any { it.measured == 1 && it.available == 1 } ?: false })
                    // The flag is cleared as soon as one cart meets its own minimum and stays set
                    // only if none does; for example, a first cart below its minimum and a second
                    // that meets it give false.
                    for (cart in storeCarts!!) {
                        if (meetsOwnMinimum(cart)) {
                            belowMinimumOrder.set(false)
                            break
                        } else belowMinimumOrder.set(true)
                    }
                }
            } catch (e: Exception) {
                // The exception is logged and swallowed, so the steps after the one that threw are
                // skipped, while finally and the single-store block below still run.
                AppLogger.log("Exception > $e")
            } finally {
                // Cart analytics are logged only when the first cart has a total and its store has
                // both an active list id and a store id.
                storeCarts!![0].takeIf { it.totals?.total != null }?.store?.active_list_id?.let { activeListId ->
                    storeCarts!![0].store?.storeId?.let { storeId ->
                        CartAnalytics.getInstance().logCartSummary(
                            getCartTotalForStore(storeId),
                            getDiscountForStore(storeId),
                            storeCarts!![0].store!!,
                            getOldItems(storeId, activeListId)?.size ?: 0,
                            getOldItems(storeId, activeListId)?.map { it.product_id } ?: emptyList()
                        )
                    }
                }
            }
            // If an exception was thrown before multipleStores was set, this uses the earlier
            // value, which starts as true.
            if (!multipleStores.get()) {
                val store = storeCarts!![0].store
                OrderUtils.saveStore(
                    store,
                    address,
                    ReplacementsBottomSheetFragment::class.java.simpleName,
                    true
                )
                // The current store and the user model's active store change only for a store with
                // a non-blank id; the app config is then refreshed.
                if (store != null && !store.storeId.isNullOrBlank()) {
                    AppController.currentStore = store
                    val userModel = LocaleProvider.getUserModel()
                    userModel.currentActiveStore = AppController.currentStore!!.storeId
                    LocaleProvider.saveUserModel(userModel)
                }

                AppController.updateAppConfig(AppController.instance)

                if (store?.storeStyle?.colorSchema != null) {
                    AppLogger.log("store?.storeStyle > ${store?.storeStyle}")

                    AppController.colorSchema = store?.storeStyle?.colorSchema!!
                }

                // A null value is posted on purpose (hence the SuppressLint) so observers get no
                // carts when the only cart has neither products nor bundles.
                if (storeCarts!![0].products.isNullOrEmpty() && storeCarts!![0].completedBundles.isNullOrEmpty() &&
                    storeCarts!![0].notCompletedBundles.isNullOrEmpty()
                ) {
                    cartsLiveData.postValue(null)
                }
            }

        } else {
            showLoading.set(false)
            emptyStateObservable.set(true)
        }
        completedLiveData.postValue(true)
        progressLiveData.postValue(false)

    }

    /** Whether the cart's store is open and the cart reaches the store's own minimum order. */
    private fun meetsOwnMinimum(cart: StoreCart) =
        cart.store != null &&
            cart.store!!.isOpen() == 1 &&
            cart.totals != null &&
            cart.totals!!.total != null && cart.totals!!.total!!.toFloat()
                .toDouble() >= cart.store!!.minimumOrder

    /**
     * The request is built in a coroutine because getAllLists suspends. Time-slot lookups start
     * before the fetch, so both run together. The subscription works on the io scheduler and
     * delivers on the main thread, and disposable holds it until onCleared.
     */
    fun sendMultiCheckoutRequest() {
        viewModelScope.launch {
            val request = getAllLists().takeIf { !it.lists.isNullOrEmpty() }
            if (request != null) {
                allLists = request
                emptyStateObservable.set(false)
                showLoading.set(true)
                getFirstTimeSlotForAllStores(request.lists)
                val subscription = mListsRepository.fetchCarts(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        onDataLoaded(response)
                    }, { throwable ->
                        onErrorLoadData(throwable)
                    })
                disposable.add(subscription)
            } else {
                progressLiveData.postValue(false)
                showLoading.set(false)
                emptyStateObservable.set(true)
            }
        }

    }

    /**
     * Builds one ListRequest for each locally stored store; coordinates are sent as strings.
     * storeData comes from the first store only and is left unset when there are no stores.
     */
    suspend fun getAllLists(): AllListsRequest {
        val remoteValue = getRemoteConfigValue()
        val allListRequest = AllListsRequest()
        val listRequests = ArrayList<AllListsRequest.ListRequest>()
        val stores = mListsRepository.getStores()

        stores.forEach { store ->
            listRequests.add(
                AllListsRequest.ListRequest().apply {
                    latitude = store.latitude.toString()
                    longitude = store.longitude.toString()
                    storeId = store.storeId
                    listItems = mListsRepository.getListItems(store)
                    // Branch id and config value are sent only for stores that pass
                    // isGroceryModern; other stores send null for both.
                    storeBranchId = branchIdFor(store.storeBranchId, remoteValue, store.marketSegment)
                    configValue = remoteValueFor(remoteValue, store.marketSegment)
                }
            )
        }

        stores.firstOrNull()?.apply {
            allListRequest.storeData = OrderUtils.getStoreData(storeId)
        }

        allListRequest.lists = listRequests

        return allListRequest
    }

    private suspend fun getRemoteConfigValue(): Double {
        return getDoubleRemoteConfigUseCase.getConfigValue()
    }

    private fun branchIdFor(storeBranchId: String?, remoteValue: Double, marketSegment: String?): String? {
        return if (!isGroceryModern(remoteValue, marketSegment)) null else storeBranchId
    }

    private fun remoteValueFor(remoteValue: Double, marketSegment: String?): Double? {
        return if (!isGroceryModern(remoteValue, marketSegment)) null else remoteValue
    }

    /**
     * True when the remote value is above -1 and the segment equals "Grocery Modern" with case
     * ignored. For example, -1.0 gives false, and 0.0 with "grocery modern" gives true. A null
     * segment gives false.
     */
    private fun isGroceryModern(remoteValue: Double, marketSegment: String?): Boolean {
        return remoteValue > -1.0 && marketSegment.equals("Grocery Modern", true)
    }

    /**
     * A single coroutine handles the stores one after another. Each store with an id gets its own
     * map, recommendations when needsAddressSelection allows, and a first-time-slot lookup;
     * missing coordinates become 0.0.
     */
    private fun getFirstTimeSlotForAllStores(lists: ArrayList<AllListsRequest.ListRequest>?) {
        viewModelScope.launch {
            lists?.forEach { listRequest ->
                listRequest.takeIf { !it.storeId.isNullOrEmpty() }?.let { request ->
                    val timeSlotsMap = ArrayMap<String, CartTimeSlot>()
                    val recommendations = if (needsAddressSelection()) {
                        // toList collects the whole flow before the time-slot lookup starts.
                        getRecommendationProductsInCartUseCase(request.storeId!!).toList()
                    } else null

                    val result = getFirstTimeSlotUseCase(
                        FirstTimeSlotParams(
                            request.storeId!!,
                            request.latitude?.toDouble() ?: 0.0,
                            request.longitude?.toDouble() ?: 0.0,
                            false
                        )
                    )

                    when (result) {
                        is DataResult.Failure -> result.error
                        is DataResult.Success -> {
                            val entity = result.value
                            // The notice follows the carts' rule, whichever store's answer comes last.
                            belowMinimumOrder.set(storeCarts.orEmpty().none { meetsOwnMinimum(it) })

                            timeSlotsMap.put(
                                request.storeId,
                                CartTimeSlot(
                                    TimeSlotStateEntity.StoreTimeSlot(entity!!),
                                    recommendations
                                )
                            )
                        }
                    }

                    timeSlotsByStore.postValue(timeSlotsMap)
                }
            }
        }
    }

    /**
     * storeCarts is left as it was; the screen gets the cached carts and the error is posted for
     * observers.
     */
    private fun onErrorLoadData(e: Throwable) {
        showLoading.set(false)
        cartsLiveData.postValue(getCachedCarts())
        errorEvent.postValue(e)
    }

    fun getCachedCarts(): ArrayList<CartDetails> {
        return mListsRepository.getCachedCarts()
    }

    /**
     * Logs the first store's id, its market group name (empty when null) and the product count of
     * only the first group.
     */
    fun reportCartSummary(carts: ArrayList<CartDetails>) {

        carts.firstOrNull()?.store?.let { store ->
            CartAnalytics.getInstance().logViewCart(
                store.storeId,
                store.market_group_name ?: "",
                carts[0].groups?.firstOrNull()?.products?.size ?: 0
            )
        }
    }

    /**
     * Finds the cart for storeId and returns originalTotal minus total, writing the total into
     * cartTotal on the way. When originalTotal is absent the result is minus the total, for
     * example -15 for a total of 15.
     */
    private fun getDiscountForStore(storeId: String): Float {
        var discountValue = 0f
        if (!storeCarts.isNullOrEmpty()) {
            val cart = storeCarts?.firstOrNull { it.store?.storeId == storeId }
            cartTotal = cart?.totals?.total?.toFloat()!!
            if (cart!!.totals?.originalTotal != null) {
                discountValue = cart.totals?.originalTotal!!.toFloat()
            }
            discountValue -= cartTotal
        }
        return discountValue
    }

    /**
     * Also writes the matched cart's total into cartTotal before returning it.
     */
    private fun getCartTotalForStore(storeId: String): Float {
        if (storeCarts != null) {
            val cart = storeCarts?.firstOrNull { it.store?.storeId == storeId }
            cartTotal = cart?.totals?.total?.toFloat()!!
            return cartTotal
        }
        return 0f
    }

    private fun getOldItems(storeId: String, activeListId: Long): ArrayList<CartItem>? {
        return if (!storeCarts.isNullOrEmpty()) {
            OrderUtils.getCartItems(
                activeListId,
                OrderUtils.getStore(storeId).storeId,
                1, null
            )
        } else null
    }

    /**
     * Has three outcomes. One list whose store is the default leads to navigateHome. A single
     * store with one list copies the total onto the store, picks the active or the other store
     * LiveData, and logs checkout. Anything else passes the current carts to cartsEvent. setValue
     * needs the main thread.
     */
    fun handleStoreSelection() {
        if (allLists.lists != null
            && allLists.lists?.size == 1
            && !storeCarts.isNullOrEmpty()
            && storeCarts?.get(0)?.store?.isDefault() == 1
        ) {
            navigateHome.postValue(true)
            return
        }
        if (!multipleStores.get() && allLists.lists != null && allLists.lists?.size == 1) {
            if (!storeCarts.isNullOrEmpty()) {
                if (storeCarts?.get(0)?.totals != null && storeCarts?.get(0)?.totals?.total != null) {
                    storeCarts!![0].store?.let { activeStore ->
                        activeStore.total = storeCarts?.get(0)?.totals?.total?.toDouble()!!
                    }
                }
            }

            // The store goes to activeStoreLiveData when its list is the active one, and to
            // storeLiveData otherwise.
            if (OrderUtils.isActiveList(storeCarts!![0].store!!.active_list_id)) {
                activeStoreLiveData.setValue(
                    storeCarts!![0].store!!
                )
            } else storeLiveData.setValue(
                storeCarts!![0].store
            )

            storeCarts!![0].store?.active_list_id?.let { activeListId ->
                storeCarts!![0].store?.storeId?.let { storeId ->
                    CartAnalytics.getInstance().logCheckout(
                        getCartTotalForStore(storeId),
                        getDiscountForStore(storeId),
                        storeCarts!![0].store!!,
                        getOldItems(storeId, activeListId)?.size ?: 0
                    )
                    updateStoreSummary(storeId, activeListId)
                }
            }

        } else {
            cartsEvent.setValue(cartsLiveData.value)
        }
    }

    /**
     * Of several stores' carts, the one the user picked goes on to checkout as a single store's
     * cart does (the current store, the app config, held below its own minimum order); the next "Go to checkout" prices
     * every cart again.
     */
    fun onStorePicked(storeId: String?) {
        // Narrowing both storeCarts and allLists to one store makes loadCheckoutData take its
        // single-store branch and lets handleStoreSelection's single-list check pass.
        storeCarts = storeCarts?.filterTo(ArrayList()) { it.store?.storeId == storeId }
        allLists.lists = allLists.lists?.filterTo(ArrayList()) { it.storeId == storeId }
        loadCheckoutData()
        // Goes on to handleStoreSelection only when the reloaded cart meets its minimum.
        if (!belowMinimumOrder.get()) handleStoreSelection()
    }

    fun clearCart() {
        // Clears every locally stored store, then posts an AddItemEvent with an empty id through
        // EventBus so that its subscribers are told.
        OrderUtils.clearStores(mListsRepository.getStores())
        EventBus.getDefault().post(AddItemEvent("", true))

    }

    /**
     * Sends checkout analytics for one store: the total, the discount (originalTotal minus total,
     * with originalTotal 0 when absent), and the counts of cart items, all items and unavailable
     * items from the local order store.
     */
    fun updateStoreSummary(storeId: String, activeListId: Long) {
        try {
            if (!storeCarts.isNullOrEmpty()) {
                val cart = storeCarts!!.firstOrNull { it.store?.storeId.equals(storeId) }

                cartTotal = cart?.totals?.total?.toFloat()!!
                val store = OrderUtils.getStore(storeId)

                val cartItemsSize =
                    OrderUtils.getCartItems(activeListId, store.storeId, 1, null).size

                var originalTotal = 0f
                if (cart!!.totals?.originalTotal != null) {
                    originalTotal = cart.totals?.originalTotal!!.toFloat()
                }
                val discountAmount = originalTotal - cartTotal

                val allItems = OrderUtils.getAllItems(activeListId, store.storeId)
                val allItemsSize = allItems.size

                val unavailableItemsSize = OrderUtils.getUnavailableItems(activeListId, store.storeId).size

                CheckoutAnalytics.getInstance().trackCart(
                    cartTotal,
                    allItemsSize,
                    unavailableItemsSize,
                    discountAmount,
                    cartItemsSize,
                    allItems
                )
            }
        } catch (e: NullPointerException) {
            // a store without a matching cart or total is skipped
        }


    }

    override fun onCleared() {
        // Disposing here stops a pending fetch from calling onDataLoaded or onErrorLoadData after
        // the view model is cleared.
        disposable.dispose()
        super.onCleared()
    }

}
