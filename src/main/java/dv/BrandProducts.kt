/*
 * Pages a brand's products in a store from BrandsApi. GetBrandProductsUseCase makes a Pager whose
 * first load uses the request's paginationId. Each paging source it creates reads the store id
 * from StoreSession at that moment and asks for one page per load. BrandsModule supplies the API
 * from the app's Retrofit.
 */
package dv

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.product.model.Product
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import session.StoreSession

/** A brand's products in the open store, from page paginationId on; the image queries size their pictures. */
data class BrandProductsRequest(
    val brandSlug: String,
    val largeImageQuery: String,
    val smallImageQuery: String,
    val brandId: String,
    val paginationId: Int,
)

interface BrandsApi {
    @GET("brands/{brandId}/products")
    suspend fun getBrandProducts(
        @Path("brandId") brandId: String,
        @Query("store_id") storeId: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): BrandProductsResponse
}

/**
 * total defaults to 0, so an answer without it ends paging after the first page.
 */
class BrandProductsResponse(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("products") val products: List<Product>? = null,
)

/** The brand's products in the store the store session has open, page by page. */
class GetBrandProductsUseCase @Inject constructor(private val api: BrandsApi) {
    /**
     * Both load sizes are 20, so each load asks for a page of the same size and page numbers match
     * item counts.
     */
    operator fun invoke(request: BrandProductsRequest): Flow<PagingData<Product>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE), initialKey = request.paginationId) {
            // A session with no store id sends an empty one. The id is read only when a source is
            // made, so a store change shows after the source is recreated.
            BrandProductsPagingSource(api, request.brandId, StoreSession.storeId.orEmpty())
        }.flow

    private class BrandProductsPagingSource(
        private val api: BrandsApi,
        private val brandId: String,
        private val storeId: String,
    ) : PagingSource<Int, Product>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Product> = try {
            // A null key starts at page 1.
            val page = params.key ?: 1
            val response = api.getBrandProducts(brandId, storeId, page, params.loadSize)
            // No earlier pages are offered. A next page exists while page × size is below total:
            // for example, 2 × 20 = 40 < 45 gives page 3.
            LoadResult.Page(
                response.products.orEmpty(),
                prevKey = null,
                nextKey = if (page * params.loadSize < response.total) page + 1 else null,
            )
        } catch (e: Exception) {
            // Failures become an error result rather than reaching the collector.
            LoadResult.Error(e)
        }

        /**
         * No refresh position is computed from the loaded items.
         */
        override fun getRefreshKey(state: PagingState<Int, Product>): Int? = null
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}

@dagger.Module
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
object BrandsModule {
    /**
     * Not scoped, so each injection creates a new proxy from the shared Retrofit.
     */
    @dagger.Provides
    fun provideBrandsApi(retrofit: retrofit2.Retrofit): BrandsApi = retrofit.create(BrandsApi::class.java)
}
