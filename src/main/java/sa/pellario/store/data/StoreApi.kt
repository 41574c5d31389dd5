/*
 * A Retrofit interface for a store page's sections, the user's cart status in the store and the
 * first delivery slot. Each suspend call returns its Gson-parsed body and throws on an HTTP error
 * or a network failure. Every response class gives each field a default, and nearly all of them
 * are nullable, so StoreRepository has to handle absent values when it maps them.
 */
package sa.pellario.store.data

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.product.model.Product
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import sa.pellario.home.data.FirstTimeSlotResponse

/** The backend's calls behind the store page: each section of a store and the user's cart there. */
interface StoreApi {
    /**
     * Returns the store's banners as a list.
     */
    @GET("stores/{storeId}/banners")
    suspend fun getBanners(@Path("storeId") storeId: String): List<StoreBannerResponse>

    /**
     * primaryOnly is sent as the primary_only query parameter.
     */
    @GET("stores/{storeId}/categories")
    suspend fun getCategories(@Path("storeId") storeId: String, @Query("primary_only") primaryOnly: Boolean): List<StoreCategoryResponse>

    /** The user's favourite products in the store, as one category. */
    @GET("stores/{storeId}/favourite-category")
    suspend fun getFavouriteCategory(@Path("storeId") storeId: String): StoreCategoryResponse

    /** The products of the user's earlier orders in the store, as one category. */
    @GET("stores/{storeId}/buy-again-category")
    suspend fun getBuyAgainCategory(@Path("storeId") storeId: String): StoreCategoryResponse

    /**
     * Returns the store's brands as a list.
     */
    @GET("stores/{storeId}/brands")
    suspend fun getBrands(@Path("storeId") storeId: String): List<StoreBrandResponse>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null country sends no
     * country at all.
     */
    @GET("stores/{storeId}/offers")
    suspend fun getOffers(@Path("storeId") storeId: String, @Query("country") country: String?): ProductsResponse

    @GET("stores/{storeId}/products")
    suspend fun getProducts(@Path("storeId") storeId: String, @Query("country") country: String?): ProductsResponse

    /**
     * limit caps the count sent to the server. The store id goes in the path as in the other
     * calls.
     */
    @GET("stores/{storeId}/recommended")
    suspend fun getRecommended(@Path("storeId") storeId: String, @Query("country") country: String?, @Query("limit") limit: Int): ProductsResponse

    /**
     * The answer carries only an unpaid order id, if any.
     */
    @GET("stores/{storeId}/cart-status")
    suspend fun getCartStatus(@Path("storeId") storeId: String): CartStatusResponse

    /**
     * The coordinates go as query parameters. The answer uses the home package's response type.
     */
    @GET("stores/{storeId}/first-time-slot")
    suspend fun getFirstTimeSlot(
        @Path("storeId") storeId: String,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): FirstTimeSlotResponse
}

/**
 * Every field is nullable. status is carried over into StoreBannerEntity.
 */
class StoreBannerResponse(
    @SerializedName("image") val image: String? = null,
    @SerializedName("deep_link") val deepLink: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("status") val status: String? = null
)

/**
 * id defaults to "". products is filled only when the server embeds them in the category.
 */
class StoreCategoryResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("parent_id") val parentId: String? = null,
    @SerializedName("is_offer") val isOffer: Boolean? = null,
    @SerializedName("products") val products: List<Product>? = null
)

class StoreBrandResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("image") val image: String? = null
)

/**
 * Either field can be null. The repository turns null products into an empty list.
 */
class ProductsResponse(
    @SerializedName("category") val category: StoreCategoryResponse? = null,
    @SerializedName("products") val products: List<Product>? = null
)

/**
 * notPaidOrderId is null when the cart has no unpaid order.
 */
class CartStatusResponse(@SerializedName("not_paid_order_id") val notPaidOrderId: String? = null)
