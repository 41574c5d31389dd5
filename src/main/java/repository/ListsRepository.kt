package repository

import bundles.BundleType
import bundles.ProductGroup
import cart.CartItem
import carts.CartDetails
import checkout.AllListsRequest
import checkout.AllListsResponse
import com.norlaria.nanamarket.store.model.Store
import io.reactivex.Single
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import sa.pellario.home.domain.entities.TimeSlotStateEntity
import storage.StoreDatabase

/** The carts on the device (a store's active list) and their prices from the backend; the last priced carts are kept. */
class ListsRepository @Inject constructor(retrofit: Retrofit) {

    interface ListsApi {
        @POST("lists/all")
        fun fetchCarts(@Body request: AllListsRequest): Single<AllListsResponse>
    }

    private val api = retrofit.create(ListsApi::class.java)

    /** The stores with a cart: as the device saved them, else just their ids. */
    fun getStores(): List<Store> = StoreDatabase.getCartStoreIds().map { id -> StoreDatabase.getStore(id) ?: Store().apply { storeId = id } }

    fun getListItems(store: Store): ArrayList<CartItem> =
        StoreDatabase.getListItems(StoreDatabase.getActiveListId(store.storeId), store.storeId)

    fun fetchCarts(request: AllListsRequest): Single<AllListsResponse> = api.fetchCarts(request).doOnSuccess { cached = it }

    fun getCachedCarts(): ArrayList<CartDetails> = ArrayList(cached?.carts.orEmpty().map { cart ->
        val group = ProductGroup(BundleType.notBundle, null, cart.products ?: ArrayList(), 0f, true, true, true, false)
        CartDetails(cart.store, cart.totals, arrayListOf(group), TimeSlotStateEntity.Loading, cart.cartId)
    })

    private companion object {
        var cached: AllListsResponse? = null
    }
}
