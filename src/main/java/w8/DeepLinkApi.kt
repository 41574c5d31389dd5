/*
 * Declares the Retrofit GET endpoints, one for each kind of deep link, each returning a Call that
 * Repository executes. Retrofit builds each query from the annotated parameters. Location is sent
 * as latitude and longitude: Doubles everywhere except getStores, where both are Strings.
 */
package w8

import com.norlaria.nanamarket.store.model.Store
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import y8.BrandResult
import y8.StoreListResult
import y8.StoreResult
import y8.StoresResult

/**
 * The backend's calls that resolve a deep link into stores near the user's location; a null
 * parameter is left out of the query.
 */
interface DeepLinkApi {

    /** The market link's own parameters go as the query. */
    @GET("deeplinks/market")
    fun getMarket(@QueryMap params: Map<String, String>): Call<StoreResult>

    /**
     * productId is the only non-null parameter here, so product_id is always sent.
     */
    @GET("deeplinks/product")
    fun getProduct(
        @Query("product_id") productId: String,
        @Query("retailer_id") retailerId: String?,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): Call<StoreListResult>

    @GET("deeplinks/retailer")
    fun getRetailer(
        @Query("retailer_id") retailerId: String?,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): Call<StoreResult>

    @GET("deeplinks/store")
    fun getStore(
        @Query("store_id") storeId: String?,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): Call<StoreResult>

    /**
     * The coordinates are sent exactly as the caller formatted them.
     */
    @GET("deeplinks/stores")
    fun getStores(@Query("latitude") latitude: String?, @Query("longitude") longitude: String?): Call<StoresResult>

    @GET("deeplinks/brand")
    fun getBrand(
        @Query("retailer_id") retailerId: String?,
        @Query("brand_id") brandId: String?,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): Call<BrandResult>

    /**
     * Answers with a bare list of stores instead of a result wrapper.
     */
    @GET("deeplinks/category")
    fun getCategory(
        @Query("category_id") categoryId: String?,
        @Query("retailer_id") retailerId: String?,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): Call<List<Store>>
}
