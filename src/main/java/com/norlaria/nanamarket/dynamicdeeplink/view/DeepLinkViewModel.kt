/*
 * Turns a deep link string into a navigation event for whatever screen observes this view model.
 * processLink parses the URI into a key/value map and switches on its "action" entry. It then
 * either posts a navigation pair at once, or first fetches a market, store list, product,
 * retailer, brand, category or order on the IO scheduler and handles the result on the main
 * thread. Product, search, store, retailer, brand and category fetches read the active address
 * synchronously for coordinates and post nothing when there is none. Every Rx subscription goes
 * into one bag that onCleared disposes, and failures funnel into onError.
 */
package com.norlaria.nanamarket.dynamicdeeplink.view

import android.net.Uri
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.order.OrdersRepository
import com.norlaria.nanamarket.order.model.OrderProductsResponse
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import dagger.hilt.android.lifecycle.HiltViewModel
import eh.MainThreadSchedulers
import fh.DisposableBag
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import addressusecases.GetActiveAddressUseCase
import ll.SetReferralCodeUseCase
import lk.GetBooleanRemoteConfigUseCase
import lk.isEnabled
import livedata.MutableLiveEvent
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.countries.boundaries.model.Country
import outcome.valueOrNull
import sh.IoSchedulers
import addressusecases.SetActiveAddressUseCase
import sv.ApiResponse
import mappers.toAddress
import w8.Repository
import xk.CurrentCountryUseCase
import y8.BrandResult
import y8.BrandStoresParams
import y8.DeepLinkParams
import y8.DeepLinkType
import y8.StoreListParams
import y8.StoreListResult
import y8.StoreResult
import y8.StoresParams
import y8.StoresResult

/**
 * Hilt supplies every constructor dependency; setActiveAddressUseCase and
 * getSelectedCountryUseCase are public, while the rest are reached only through this class's
 * methods.
 */
@HiltViewModel
class DeepLinkViewModel @Inject constructor(
    private val repository: Repository,
    private val ordersRepository: OrdersRepository,
    val setActiveAddressUseCase : SetActiveAddressUseCase,
    val getSelectedCountryUseCase : CurrentCountryUseCase,
    private val getActiveAddressUseCase : GetActiveAddressUseCase,
    private val setReferralCodeUseCase : SetReferralCodeUseCase,
    private val getBooleanRemoteConfigUseCase: GetBooleanRemoteConfigUseCase
) : ViewModel() {
    /**
     * Each Rx chain started here is added to this bag so onCleared can dispose requests still in
     * flight and stop their callbacks from posting afterwards.
     */
    private val disposable by lazy { DisposableBag() }
    /**
     * In the code shown only true is ever posted here: on errors, on an unrecognised action and
     * when a market result lacks a store or address id.
     */
    val loadingLiveData by lazy { MutableLiveEvent<Boolean>() }
    val errorLiveData by lazy { MutableLiveEvent<Boolean>() }
    /**
     * Carries the destination type with its arguments; StoresParams, StoreListParams and
     * BrandStoresParams are posted here too, so they must be DeepLinkParams subtypes.
     */
    val navigationLiveData by lazy { MutableLiveEvent<Pair<DeepLinkType, DeepLinkParams>>() }
    val finishEvent by lazy { MutableLiveData<Boolean>() }

    /**
     * Sends the whole parameter map to the repository and needs no active address, since the
     * market result brings its own address.
     */
    private fun processMarket(params: ArrayMap<String, String>) {
        disposable.add(repository.getMarket(params)
            .subscribeOn(IoSchedulers.scheduler)
            .observeOn(MainThreadSchedulers.scheduler)
            .subscribe(::onMarketLoaded, ::onError))
    }

    private fun processProduct(link: String, params: ArrayMap<String, String>) {
        // With no active address the method returns and no event of any kind is posted.
        val address = activeAddress() ?: return
        // A link that already names store_id opens the product screen straight from the link, with
        // no request.
        if (params["store_id"] != null) {
            openProduct(link, params)
        } else {
            // A missing or blank product id ends here silently; otherwise the fetched result gets
            // the link's map as its params before it reaches onStoresResult.
            params?.get("product")?.ifBlank { null }?.let { productId ->
                disposable.add(repository.getProduct(productId, params?.get("retailerID"), address.latitude, address.longitude)
                    .map {
                        it.params = params
                        it
                    }
                    .subscribeOn(IoSchedulers.scheduler)
                    .observeOn(MainThreadSchedulers.scheduler)
                    .subscribe({ result -> onStoresResult(link, result) }, ::onError))
            }
        }
    }

    /**
     * store_id wins and opens search directly; otherwise a retailerID is resolved to a store
     * first; with neither key nothing is posted.
     */
    private fun processSearch(params: ArrayMap<String, String>) {
        when {
            params["store_id"] != null -> openSearch(params)
            params["retailerID"] != null -> activeAddress()?.let { address ->
                disposable.add(repository.getRetailer(params["retailerID"], address.latitude, address.longitude)
                    .subscribeOn(IoSchedulers.scheduler)
                    .observeOn(MainThreadSchedulers.scheduler)
                    .subscribe({ result -> onSearchStore(result, params) }, ::onError))
            }
        }
    }

    private fun processStore(params: ArrayMap<String, String>) {
        when {
            // A link that already carries store_id produces no event from this method.
            params["store_id"] != null -> return
            // retailerID is checked before the "store" key, so a link with both is handled as a
            // retailer lookup.
            params["retailerID"] != null -> processRetailer(params)
            else -> activeAddress()?.let { address ->
                disposable.add(repository.getStore(params["store"], address.latitude, address.longitude)
                    .subscribeOn(IoSchedulers.scheduler)
                    .observeOn(MainThreadSchedulers.scheduler)
                    .subscribe({ result -> onStoreResult(result, params) }, ::onError))
            }
        }
    }

    /**
     * Like processStore, this posts nothing when store_id is present or retailerID is null or
     * blank.
     */
    private fun processRetailer(params: ArrayMap<String, String>) {
        if (params["store_id"] != null) return
        if (params["retailerID"].isNullOrBlank()) {
            return
        }
        activeAddress()?.let { address ->
            disposable.add(repository.getRetailer(params["retailerID"], address.latitude, address.longitude)
                    .subscribeOn(IoSchedulers.scheduler)
                    .observeOn(MainThreadSchedulers.scheduler)
                    .subscribe({ result -> onRetailerStoreResult(result, params) }, ::onError))
        }
    }

    private fun processStores(params: ArrayMap<String, String>) {
        // Coordinates come from the link's own latitude and longitude keys, not from the active
        // address.
        disposable.add(repository.getStores(params["latitude"],params["longitude"])
            .subscribeOn(IoSchedulers.scheduler)
            .observeOn(MainThreadSchedulers.scheduler)
            .subscribe(::onStoresLoaded, ::onError))
    }

    /**
     * The throwable is ignored; callers also pass null here to report an empty or missing result.
     */
    private fun onError(throwable: Throwable?) {
        loadingLiveData.post(true)
        errorLiveData.post(true)
    }

    private fun onStoresLoaded(result: StoresResult) {
        // The plain stores request has no link or parameters to pass on, so an empty map and empty
        // link are used.
        onStoreList(ArrayMap(), "", result.stores)
    }

    /**
     * Both a null and an empty list count as failure and go to onError.
     */
    private fun onStoreList(params: ArrayMap<String, String>, link: String, result: List<Store>?) {
        if (result.isNullOrEmpty()) {
            onError(null)
        } else {
            navigationLiveData.post(Pair(DeepLinkType.StoreList, StoresParams(result, params, link)))
        }
    }

    private fun onMarketLoaded(result: StoreResult) {
        val store = result.store
        val address = result.address
        // Because address?.addressId is null when address is null, and isNullOrBlank is then true,
        // passing this check proves address is non-null, which is what makes the !! below hold.
        if (store != null && address?.addressId.isNullOrBlank().not()) {
            // The address is made active and persisted, then the store is saved against it, before
            // the Market navigation is posted.
            setActiveAddress(address!!)
            saveAddress(address)
            saveStore(store, address)
            navigationLiveData.post(Pair(DeepLinkType.Market, DeepLinkParams(result.params, null, null)))
        } else {
            loadingLiveData.post(true)
        }
    }

    private fun setActiveAddress(address: Address){
        // Both coordinates must be non-blank, otherwise the active address stays as it was; the
        // use case runs in viewModelScope, so it is cancelled if the view model is cleared.
        if (address.latitude.isNullOrBlank().not() && address.longitude.isNullOrBlank().not()){
            viewModelScope.launch {
                setActiveAddressUseCase.execute(address)
            }
        }
    }

    private fun onStoresResult(link: String, result: StoreListResult) {
        val stores = result.stores
        if (stores.isNullOrEmpty()) {
            onError(null)
        } else {
            // When the result has no category nothing is posted, and onError is not called either.
            result.category?.let { category ->
                navigationLiveData.post(Pair(DeepLinkType.StoreList, StoreListParams(stores, category, result.product, link)))
            }
        }
    }

    private fun onSearchStore(result: StoreResult, params: ArrayMap<String, String>) {
        result.store?.let { store ->
            val address = activeAddress()?.toAddress() ?: Address()
            saveStore(store, address)
            // Writes into the caller's map, so the search screen receives the resolved store_id
            // alongside the original keys.
            params["store_id"] = store.storeId
            openSearch(params)
        } ?: onError(null)
    }

    private fun onStoreResult(result: StoreResult, params: ArrayMap<String, String>) {
        result.store?.let { store ->
            val address = activeAddress()?.toAddress() ?: Address()
            saveStore(store, address)
            // Store and Cart actions, and also AddCustomProduct, navigate to the Store screen; any
            // other action saves the store and posts nothing.
            when (params["action"]) {
                DeepLinkType.Store.action,
                DeepLinkType.Cart.action -> {
                    navigationLiveData.post(Pair(DeepLinkType.Store, DeepLinkParams(params, null, null)))
                }
                else -> {
                    if (params["action"] == DeepLinkType.AddCustomProduct.action){
                        navigationLiveData.post(Pair(DeepLinkType.Store, DeepLinkParams(params, null, null)))
                    }
                }
            }
        } ?: onError(null)
    }

    /**
     * Saves the resolved retailer store and always navigates to Store, whatever the action.
     */
    private fun onRetailerStoreResult(result: StoreResult, params: ArrayMap<String, String>) {
        result.store?.let { store ->
            val address = activeAddress()?.toAddress() ?: Address()
            saveStore(store, address)
            navigationLiveData.post(Pair(DeepLinkType.Store, DeepLinkParams(params, null, null)))
        } ?: onError(null)
    }

    private fun openCategory(link: String, params: ArrayMap<String, String>) {
        navigationLiveData.post(Pair(DeepLinkType.Category, DeepLinkParams(params = params, link = link)))
    }

    private fun openProduct(link: String, params: ArrayMap<String, String>) {
        // Only pro_id is filled in, as an empty string when the link has no "product" key.
        val product = Product()
        product.pro_id = params["product"] ?: ""
        navigationLiveData.post(Pair(DeepLinkType.Product, DeepLinkParams(params, product, link = link)))
    }

    private fun openSearch(params: ArrayMap<String, String>) {
        navigationLiveData.post(Pair(DeepLinkType.Search, DeepLinkParams(params, null, null)))
    }

    private fun saveAddress(address: Address) {
        repository.saveAddress(address)
    }

    private fun saveStore(store: Store, address: Address) {
        repository.saveStore(store, address)
    }

    /**
     * Suspending counterpart of activeAddress that does not block the caller.
     */
    suspend fun getCurrentSelectedAddress() : AddressEntity? = getActiveAddressUseCase().valueOrNull()

    /**
     * For example, "?action=x&store_id=5" yields {action=x, store_id=5}; an AddCustomProduct link
     * instead maps its first two path segments as key and value, so path /a/b gives a=b.
     */
    private fun parseLink(uri: Uri?): ArrayMap<String, String> {
        val params = ArrayMap<String, String>()
        var parseUri = uri
        if (parseUri != null) {
            // Links wrapped in an adj_deeplink parameter carry the real link encoded in it
            if (parseUri.toString().contains("adj_deeplink")) {
                // The whole URI is decoded first so the embedded link becomes plain text; whatever
                // follows the first "adj_deeplink=" (up to any later one) is parsed from here on.
                val link = URLDecoder.decode(parseUri.toString(), "UTF-8")
                parseUri = Uri.parse(link.split("adj_deeplink=")[1])
            }
            if (parseUri.toString().contains(DeepLinkType.AddCustomProduct.action)){
                val segments = parseUri.pathSegments
                params["action"] = DeepLinkType.AddCustomProduct.action
                if (segments.size >= 2) params[segments[0]] = segments[1]
            }else{
                // For a repeated query name, getQueryParameter returns the first value, so later
                // duplicates are dropped.
                for (queryParameterName in parseUri.queryParameterNames) {
                    params[queryParameterName] = parseUri.getQueryParameter(queryParameterName)
                }
            }
        }
        return params
    }

    /**
     * The listener is consulted only for BusinessSector links; every other action ignores it.
     */
    fun processLink(link: String, listener: BusinessSectorListener? = null) {
        val params = parseLink(Uri.parse(link))
        // A missing or unknown action falls to the else branch and only posts loading.
        when (params["action"]) {
            DeepLinkType.Brand.action -> processBrand(params)
            DeepLinkType.Store.action -> processStore(params)
            DeepLinkType.Retailer.action -> processRetailer(params)
            DeepLinkType.Market.action -> processMarket(params)
            DeepLinkType.Stores.action -> processStores(params)
            DeepLinkType.Category.action -> processCategory(link, params)
            DeepLinkType.SubCategory.action -> processCategory(link, params)
            DeepLinkType.Product.action -> processProduct(link, params)
            DeepLinkType.Search.action -> processSearch(params)
            DeepLinkType.AddCustomProduct.action -> processStore(params)
            DeepLinkType.Address.action -> navigationLiveData.post(Pair(DeepLinkType.Address, DeepLinkParams(params, null, null)))
            DeepLinkType.Cart.action -> processStore(params)
            // A TimeSlot link without orderId posts nothing.
            DeepLinkType.TimeSlot.action -> params["orderId"]?.let { id -> loadOrderDetails(id) }
            DeepLinkType.Orders.action -> navigationLiveData.post(Pair(DeepLinkType.Orders, DeepLinkParams(params, null, null)))
            DeepLinkType.Cards.action -> navigationLiveData.post(Pair(DeepLinkType.Cards, DeepLinkParams(params, null, null)))
            DeepLinkType.Terms.action -> navigationLiveData.post(Pair(DeepLinkType.Terms, DeepLinkParams(params, null, null)))
            DeepLinkType.Contact.action -> navigationLiveData.post(Pair(DeepLinkType.Contact, DeepLinkParams(params, null, null)))
            DeepLinkType.Rate.action -> navigationLiveData.post(Pair(DeepLinkType.Rate, DeepLinkParams(params, null, null)))
            DeepLinkType.PricingPolicy.action -> navigationLiveData.post(Pair(DeepLinkType.PricingPolicy, DeepLinkParams(params, null, null)))
            DeepLinkType.WebView.action -> navigationLiveData.post(Pair(DeepLinkType.WebView, DeepLinkParams(params, null, null)))
            // The referral code is stored in a coroutine, while the navigation below is posted
            // without waiting for it.
            DeepLinkType.Referral.action -> {
                viewModelScope.launch {
                    params["referral_code"]?.let { setReferralCodeUseCase(it) }
                }
                navigationLiveData.post(Pair(DeepLinkType.Referral, DeepLinkParams(params, null, null)))
            }
            DeepLinkType.Invite.action -> navigationLiveData.post(Pair(DeepLinkType.Invite, DeepLinkParams(params, null, null)))
            DeepLinkType.BusinessSector.action -> {
                if (listener != null) {
                    // A missing sectorId becomes "0", and the listener is told directly instead of
                    // a navigation event being posted.
                    val sectorId: String = params["sectorId"] ?: "0"
                    listener.onSectorSelected(sectorId)
                } else {
                    navigationLiveData.post(
                        Pair(
                            DeepLinkType.BusinessSector,
                            DeepLinkParams(
                                params,
                                null,
                                null,
                                link
                            )
                        )
                    )
                }
            }
            else -> loadingLiveData.post(true)
        }
        // Clears the shared pending URL on every dispatch, including actions whose fetch is still
        // running.
        DeepLinkManager.getInstance().deepLinkUrl = null
    }

    private fun hasBrandId(params: ArrayMap<String, String>) = !params["brand_id"].isNullOrBlank()

    private fun processBrand(params: ArrayMap<String, String>) {
        if (!hasBrandId(params)) return
        // With store_id the Brand screen opens directly; otherwise the brand is fetched by
        // retailerID, which may be null, and brand_id.
        params["store_id"]?.let { openBrand(params) }
            ?: params["retailerID"].let {
            activeAddress()?.let { address ->
                disposable.add(repository.getBrand(params["retailerID"], params["brand_id"], address.latitude, address.longitude)
                    .subscribeOn(IoSchedulers.scheduler)
                    .observeOn(MainThreadSchedulers.scheduler)
                    .subscribe({ result -> onBrandResult(result, params) }, ::onError))
            }
        }
    }

    private fun onBrandResult(result: BrandResult?, params: ArrayMap<String, String>) {
        // A null result yields null stores and goes to onError, as do an empty store list and a
        // missing brand.
        result?.stores.let { stores ->
            if (stores.isNullOrEmpty() || result?.brand == null) {
                onError(null)
            } else  {
                navigationLiveData.post(Pair(DeepLinkType.StoreList, BrandStoresParams(result, params)))
            }
        }
    }

    private fun openBrand(params: ArrayMap<String, String>) {
        navigationLiveData.post(Pair(DeepLinkType.Brand, DeepLinkParams(params)))
    }

    private fun processCategory(link: String, params: ArrayMap<String, String>) {
        // Category links read "cat" and SubCategory links read "sub"; if that key is missing
        // nothing happens.
        var category: String? = if (params["action"] == DeepLinkType.Category.action) params["cat"] else params["sub"]
        if (category == null) return
        params["store_id"]?.let{ openCategory(link, params) }
            ?: run {
                activeAddress()?.let { address ->
                    if (params["action"] != DeepLinkType.Category.action) {
                        // For a subcategory the "sub" key only gates entry; the request is made
                        // with the "main" value instead.
                        category = params["main"]
                    }
                    // The store list that comes back is handed to onStoreList together with the
                    // link's params and text.
                    disposable.add(repository.getCategory(category, params["retailerID"], address.latitude, address.longitude)
                        .subscribeOn(IoSchedulers.scheduler)
                        .observeOn(MainThreadSchedulers.scheduler)
                        .subscribe({ result -> onStoreList(params, link, result) }, ::onError))
                }
            }
    }

    /**
     * The chosen country, at once: null while none is chosen.
     */
    fun getCurrentSelectCountry() : Country? = runBlocking { getSelectedCountryUseCase().first() }

    /**
     * Blocks the calling thread until the use case returns; result callbacks reach it on the
     * main-thread scheduler.
     */
    fun activeAddress() = runBlocking { getActiveAddressUseCase() }.valueOrNull()

    /**
     * Disposes pending Rx work before the base class finishes clearing.
     */
    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    /**
     * No listener is passed on. Because && binds tighter than ||, Referral links are always
     * processed, while WebView ones need a token: token=false passes, and token=true or a missing
     * token does not.
     */
    fun handleLink(link: String?) {
        when {
            link != null -> {
                val params = parseLink(Uri.parse(link))
                // Web view links are only handled here when they carry a token that is not "true"
                if (params["action"] == DeepLinkType.Referral.action || params["action"] == DeepLinkType.WebView.action && params["token"]?.toBoolean() == false) {
                    processLink(link)
                }
            }
        }
    }

    /**
     * The remote config flag is read inside the coroutine and passed to getOrder, while the Rx
     * subscription is still held by the bag.
     */
    private fun loadOrderDetails(orderId: String) {
        viewModelScope.launch {
            disposable.add(ordersRepository.getOrder(orderId, getBooleanRemoteConfigUseCase.isEnabled())
                .subscribeOn(IoSchedulers.scheduler)
                .observeOn(MainThreadSchedulers.scheduler)
                .subscribe({ result -> showTimeSlot(orderId, result) }, ::onError))
        }
    }

    private fun showTimeSlot(orderId: String, result: ApiResponse<*>) {
        // Only the first order of the response is used; with no body or no orders onError runs,
        // and a null coordinate is templated as the text "null".
        val body = result.body as OrderProductsResponse?
        var order = body?.orders?.firstOrNull()
        order?.let {
            navigationLiveData.post(Pair(DeepLinkType.TimeSlot, DeepLinkParams(arrayMapOf("orderId" to orderId, "latitude" to "${it.latitude}", "longitude" to "${it.longitude}"))))
        } ?: onError(null)
    }
}
