/*
 * Calls the favourites endpoints for one store and returns RxJava Singles. Each method forwards
 * its arguments to FavouriteApi and routes failures through mapErrors, which replaces every error
 * with toAppError's result. The favourite, past-item and recommended lists are reads, while
 * updateFavourite posts a map of strings built from its arguments.
 */
package e9

import com.norlaria.nanamarket_v2.enities.BaseItem
import d9.FavouriteResponse
import eb.PastItemsResponse
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import kx.RecommendedResponse
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FavouriteApi {
    /**
     * branch_id and price may be null, and Retrofit leaves a null query parameter out of the URL.
     */
    @GET("favourites/products")
    fun getFavouriteProducts(
        @Query("store_id") storeId: String,
        @Query("allow_replacement") allowReplacement: Int,
        @Query("branch_id") branchId: String?,
        @Query("price") price: Double?
    ): Single<FavouriteResponse>

    @GET("favourites/past-items")
    fun getPastProducts(
        @Query("store_id") storeId: String,
        @Query("allow_replacement") allowReplacement: Int,
        @Query("branch_id") branchId: String?,
        @Query("price") price: Double?
    ): Single<PastItemsResponse>

    @GET("favourites/recommended")
    fun getRecommendedProducts(@Query("store_id") storeId: String, @Query("per_page") perPage: Int): Single<RecommendedResponse>

    /**
     * The body is a JSON object with the string values store_id, product_id and quantity.
     */
    @POST("favourites/update")
    fun updateFavourite(@Body body: Map<String, String>): Single<BaseItem>
}

/** The user's favourite, past-order and recommended products in a store; failures end in the errors package's exceptions. */
class FavouriteRepo @Inject constructor(retrofit: Retrofit) {
    /**
     * Created once per repository from the injected Retrofit.
     */
    private val api = retrofit.create(FavouriteApi::class.java)

    fun getFavouriteProducts(storeId: String, allowReplacement: Int, branchId: String?, price: Double?) =
        api.getFavouriteProducts(storeId, allowReplacement, branchId, price).mapErrors()

    fun getPastProducts(storeId: String, allowReplacement: Int, branchId: String?, price: Double?) =
        api.getPastProducts(storeId, allowReplacement, branchId, price).mapErrors()

    fun getRecommendedProducts(storeId: String, perPage: Int) = api.getRecommendedProducts(storeId, perPage).mapErrors()

    /** A quantity of 1 makes the product a favourite, any other takes it out. */
    fun updateFavourite(storeId: String, productId: String, quantity: Int) =
        api.updateFavourite(mapOf("store_id" to storeId, "product_id" to productId, "quantity" to quantity.toString())).mapErrors()

    /**
     * Successes pass through unchanged, while any error is replaced with toAppError's result for
     * it.
     */
    private fun <T : Any> Single<T>.mapErrors(): Single<T> = onErrorResumeNext { e: Throwable -> Single.error(e.toAppError()) }
}
