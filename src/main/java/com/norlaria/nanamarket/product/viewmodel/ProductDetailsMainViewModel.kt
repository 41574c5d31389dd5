/*
 * Keeps one product screen's state: setProductMain saves the store, product, order and filter in
 * fields, posts the cart quantity at once, then fetches the details and fills the LiveData the
 * screen observes. reload, behind refreshOrder, refreshPromotion and updateOrderProducts, replays
 * setProductMain from those saved fields. Quantity edits are written to StoreDatabase and
 * announced over EventBus. Backend failures end up in errorMessage instead of being thrown.
 */
package com.norlaria.nanamarket.product.viewmodel

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cart.CartItem
import com.google.gson.JsonParser
import catalog.TypedItem
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.order.Orders
import com.norlaria.nanamarket.order.OrdersApi
import events.OrderEditedEvent
import com.norlaria.nanamarket.product.ProductApi
import com.norlaria.nanamarket.product.ProductDetailsResponse
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import dagger.hilt.android.lifecycle.HiltViewModel
import events.AddItemEvent
import events.ProductIdEvent
import events.QuantityChangedEvent
import javax.inject.Inject
import kotlinx.coroutines.launch
import models.PromotionFilter
import org.greenrobot.eventbus.EventBus
import productmodel.ProductActionCallbacks
import productmodel.ProductCallbacks
import promotion.QuantityState
import replacement.ReplacementListItem
import retrofit2.HttpException
import retrofit2.Retrofit
import storage.StoreDatabase

/**
 * The product details (and the barcode scanner's look-up): loads the product with its sizes,
 * variations, bundles, related products, alternatives and offers from the backend, and keeps its quantity in the store's cart.
 */
@HiltViewModel
class ProductDetailsMainViewModel @Inject constructor(retrofit: Retrofit) : ViewModel(), ProductCallbacks {

    /**
     * Both services come from the one injected Retrofit instance, so they share its base URL and
     * client.
     */
    private val api = retrofit.create(ProductApi::class.java)
    private val ordersApi = retrofit.create(OrdersApi::class.java)
    private var store: Store? = null
    private var product: Product? = null
    private var order: Order? = null
    private var statistic: PromotionFilter? = null
    private var cartItems: ArrayList<CartItem>? = null
    private var actionCallbacks: ProductActionCallbacks? = null
    /**
     * 1 means favourite. setProductMain writes this value onto the fetched product, so it replaces
     * the backend's flag, and onFavouriteClicked posts its opposite.
     */
    private var favourite = 0

    /**
     * Carries the shown product's cart quantity, its unit, and whether measured is 1; postQuantity
     * is its only writer.
     */
    val replacementMessage = MutableLiveData<QuantityState?>()
    val errorMessage = MutableLiveData<String?>()
    val closeEvent = MutableLiveData<Boolean>()
    val backArrowEvent = MutableLiveData<Boolean>()
    val favoriteToggle = MutableLiveData<Boolean?>()
    val replacementProduct = MutableLiveData<Product?>()
    val currentProductLiveData = MutableLiveData<Product?>()
    val detailsText = MutableLiveData<String?>()
    val alternativeProducts = MutableLiveData<ArrayList<Product>?>()
    val relatedProducts = MutableLiveData<ArrayList<Product>?>()
    val quantityMap = MutableLiveData<ArrayList<Product>?>()
    val bundles = MutableLiveData<ArrayList<TypedItem>?>()
    val selectedBundle = MutableLiveData<TypedItem?>()
    val promotionVisible = MutableLiveData<ArrayList<Product>?>()
    val allowedProducts = MutableLiveData<ArrayList<Product>?>()
    val replacementPriceText = MutableLiveData<ReplacementListItem?>()
    val productUpdateEvent = MutableLiveData<Product?>()
    val showMore = ObservableBoolean()

    fun setActionCallbacks(callbacks: ProductActionCallbacks) {
        actionCallbacks = callbacks
    }

    fun setCartItems(items: ArrayList<CartItem>?) {
        cartItems = items
    }

    fun setFavouriteState(value: Int) {
        favourite = value
    }

    /** Shows the product at once, then what the backend holds for it; a first load also brings its lists. */
    suspend fun setProductMain(store: Store, product: Product, order: Order?, statistic: PromotionFilter?, firstLoad: Boolean, refreshReplacements: Boolean) {
        this.store = store
        this.product = product
        this.order = order
        this.statistic = statistic
        favourite = product.favorite
        // Posted before the network call, so the screen shows the passed-in product's quantity
        // while loading.
        postQuantity(product)
        // On failure load has already set errorMessage; returning here leaves the product and the
        // lists as they were.
        val details = load { api.getProductDetails(product.pro_id, store.storeId) } ?: return
        details.product?.let {
            it.favorite = favourite
            this.product = it
            currentProductLiveData.value = it
            detailsText.value = it.details
            postQuantity(it)
        }
        // The screen adds the sizes to those it shows: they come with the first load only.
        if (firstLoad) allowedProducts.value = details.sizes ?: arrayListOf()
        // reload passes false and true, so it refreshes these lists but never resends sizes; with
        // both flags false only the product is refreshed. Missing lists are posted as null, unlike
        // sizes, which become an empty list.
        if (firstLoad || refreshReplacements) {
            relatedProducts.value = details.related
            alternativeProducts.value = details.alternatives
            promotionVisible.value = details.offers
            quantityMap.value = details.variations
            bundles.value = details.bundles?.let { ArrayList<TypedItem>(it) }
        }
    }

    fun getProductById(productId: String, storeId: String?) {
        viewModelScope.launch {
            // Only posts currentProductLiveData; the saved product, used by reload and
            // getRemainingQuantity, stays as it was.
            load { api.getProductDetails(productId, storeId) }?.product?.let { currentProductLiveData.value = it }
        }
    }

    /** A scanned code's product, or null when the store has none with that code. */
    fun loadProductByBarcode(barcode: String, storeId: String, allowReplacement: Int, branchId: String?, marketSegment: String?) {
        viewModelScope.launch {
            // Null is posted both when no product has the code and when the call failed; only the
            // failure also sets errorMessage.
            productUpdateEvent.value = load { api.getProductByBarcode(barcode, storeId, allowReplacement, branchId, marketSegment) }?.product
        }
    }

    fun refreshOrder() = reload()

    fun refreshPromotion() = reload()

    fun updateOrderProducts(order: Order?, orderGroupId: Long, storeId: String, items: ArrayList<CartItem>?) {
        this.order = order
        cartItems = items
        reload()
    }

    /** How many more of the product the cart can take. */
    fun getRemainingQuantity(productId: String): Int {
        val current = product?.takeIf { it.pro_id == productId } ?: return 0
        // Example: a maximum of 10 with 2.5 in the cart leaves 7.5, which toInt truncates to 7.
        return (current.max_order_quantity - current.getProductQuantityInCart(store?.active_list_id ?: 0L)).toInt()
    }

    override fun onQuantityChanged(product: Product, quantity: Float) {
        val store = store ?: return
        // A maximum of 0 or less means no limit. Over a positive maximum the dialog shows, and
        // neither the database nor the product changes.
        if (product.max_order_quantity > 0 && quantity > product.max_order_quantity) {
            actionCallbacks?.showMaxItemsDialog(product.max_order_quantity.toInt())
            return
        }
        val listId = StoreDatabase.openActiveList(store.storeId)
        // Read before the write below, so it holds the old quantity.
        val before = product.getProductQuantityInCart(listId)
        StoreDatabase.setItemQuantity(listId, product.pro_id, quantity.toDouble())
        product.quantity = quantity
        if (product.pro_id == this.product?.pro_id) postQuantity(product)
        val bus = EventBus.getDefault()
        bus.post(AddItemEvent(product.pro_id))
        bus.post(QuantityChangedEvent())
        // Only going from none to some counts as adding: 0 → 2 posts ProductIdEvent and offers the
        // replacement choice, while 2 → 3 or 2 → 0 does not.
        if (before == 0f && quantity > 0f) {
            bus.post(ProductIdEvent(product.pro_id))
            actionCallbacks?.onReplacementOption(ReplacementListItem(product), store)
        }
    }

    override fun onFavouriteClicked(product: Product) {
        // Posts the wanted new state, which is true when the product is not a favourite now;
        // favourite itself changes only through setFavouriteState or setProductMain.
        favoriteToggle.value = favourite != 1
    }

    fun onCloseClicked(view: View) {
        closeEvent.value = true
    }

    fun onReportClicked(view: View) {
        backArrowEvent.value = true
    }

    /** Sends the user's report on the product; the backend's answer is shown. */
    fun reportProduct(productId: String, storeId: String?, text: String) {
        // ReportProductFragment's send button calls this. Success and failure messages alike go
        // into errorMessage.
        viewModelScope.launch {
            errorMessage.value = try {
                api.reportProduct(mapOf("product_id" to productId, "store_id" to storeId, "text" to text)).message
            } catch (e: HttpException) {
                // The error body is read as JSON for its message field. A missing body, non-JSON
                // text or a missing field falls back to the HTTP status message.
                e.response()?.errorBody()?.string()?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("message")?.asString }.getOrNull() } ?: e.message()
            } catch (e: Exception) {
                e.message
            }
        }
    }

    private fun postQuantity(product: Product) {
        replacementMessage.value = QuantityState(
            product.getProductQuantityInCart(store?.active_list_id ?: 0L), product.item_unit, product.measured == 1)
    }

    private fun reload() {
        // Does nothing until setProductMain has saved a store and a product.
        val store = store ?: return
        val product = product ?: return
        viewModelScope.launch { setProductMain(store, product, order, statistic, false, true) }
    }

    /** An order's edit being sent to the backend. */
    val editInProgress = MutableLiveData<Boolean>()

    /**
     * Sends the order's products as its list (listId) now holds them after the edit (action), the
     * screen's items being those it showed before; the order's screens then load it again, also when
     * the backend refused the edit.
     */
    fun saveOrderChanges(order: Orders, listId: Long, storeId: String, items: ArrayList<CartItem>, action: String) {
        viewModelScope.launch {
            try {
                // The items sent are read from StoreDatabase's list as it now stands, not from the
                // items argument, and each goes as a product_id and quantity map.
                val answer = ordersApi.editOrder(mapOf("order_id" to order.orderId, "action" to action,
                    "items" to StoreDatabase.getListItems(listId, storeId).map { mapOf("product_id" to it.product_id, "quantity" to it.quantity) }))
                if (!answer.success) errorMessage.value = answer.message
            } catch (e: Exception) {
                errorMessage.value = e.message
            }
            // Reached after success, refusal or a caught exception alike, so in each case the flag
            // clears and OrderEditedEvent is posted.
            editInProgress.value = false
            EventBus.getDefault().post(OrderEditedEvent(false))
        }
    }

    /** The backend's answer, or null with its message shown when it refuses or cannot be reached. */
    private suspend fun load(call: suspend () -> ProductDetailsResponse): ProductDetailsResponse? = try {
        call()
    } catch (e: HttpException) {
        // message() is the HTTP status message, not the error body.
        errorMessage.value = e.message()
        null
    } catch (e: Exception) {
        errorMessage.value = e.message
        null
    }
}
