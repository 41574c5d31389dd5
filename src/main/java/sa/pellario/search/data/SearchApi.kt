/*
 * Retrofit suspend calls back the search screen, each keyed by the store's id as a query
 * parameter. Gson maps the replies into the classes below, whose list fields are nullable, so
 * callers have to allow for their absence.
 */
package sa.pellario.search.data

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import retrofit2.http.GET
import retrofit2.http.Query

/** The backend's calls behind the search screen. */
interface SearchApi {

    @GET("search/required-data")
    suspend fun getRequiredData(@Query("store_id") storeId: String): RequiredDataResponse

    @GET("search/popular-terms")
    suspend fun getPopularTerms(@Query("store_id") storeId: String): PopularTermsResponse

    /** One page of the store's products that the query finds, sorted by sort (0: best match). */
    @GET("search/products")
    suspend fun searchProducts(
        @Query("store_id") storeId: String,
        @Query("query") query: String,
        @Query("brand_id") brandId: String?,
        @Query("category_id") categoryId: String?,
        @Query("sort") sort: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): SearchProductsResponse
}

class RequiredDataResponse(@SerializedName("store") val store: Store)

class PopularTermsResponse(@SerializedName("terms") val terms: List<String>? = null)

/**
 * total counts every product the query matches, not just this page. The pager compares it with the
 * pages loaded so far to decide whether another page exists.
 */
class SearchProductsResponse(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("products") val products: List<Product>? = null,
)
