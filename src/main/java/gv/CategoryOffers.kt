/*
 * Pages a store category's offers from the backend into PagingData of ProductEntity.
 * GetCategoryOffersUseCase builds a Pager whose source asks the category-offers endpoint one page
 * at a time. Each product is numbered by its overall position in the list. The Hilt module builds
 * the Retrofit API that the source calls.
 */
package gv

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
import sa.pellario.product.domain.ProductEntity

/** A category's offers in a store ("offers": all of the store's); a "Grocery Modern" store is asked by branch and distance. */
data class CategoryOffersParams(
    val categoryId: String,
    val storeId: String,
    val storeBranchId: String?,
    val distance: Double?,
)

interface CategoryOffersApi {
    @GET("stores/{storeId}/category-offers")
    suspend fun getCategoryOffers(
        @Path("storeId") storeId: String,
        @Query("category_id") categoryId: String,
        @Query("store_branch_id") storeBranchId: String?,
        @Query("distance") distance: Double?,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): CategoryOffersResponse
}

class CategoryOffersResponse(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("products") val products: List<Product>? = null,
)

class GetCategoryOffersUseCase @Inject constructor(private val api: CategoryOffersApi) {
    /**
     * initialLoadSize equals pageSize, so every load has the same size and page numbers line up
     * with item offsets.
     */
    fun execute(params: CategoryOffersParams): Flow<PagingData<ProductEntity>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) { OffersPagingSource(api, params) }.flow

    private class OffersPagingSource(
        private val api: CategoryOffersApi,
        private val params: CategoryOffersParams,
    ) : PagingSource<Int, ProductEntity>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProductEntity> = try {
            // Pages are counted from 1; the first load has no key.
            val page = params.key ?: 1
            val offers = this.params
            val response = api.getCategoryOffers(offers.storeId, offers.categoryId, offers.storeBranchId, offers.distance, page, params.loadSize)
            // This is the overall index of the page's first product: page 3 at 20 per load gives
            // 40, so its items are numbered 40 to 59.
            val first = (page - 1) * params.loadSize
            // Loading runs forward only. With total 45 at 20 per page, page 2 reaches 40 < 45, so
            // page 3 loads; page 3 reaches 60 and ends the list.
            LoadResult.Page(
                response.products.orEmpty().mapIndexed { index, product -> ProductEntity(product, first + index) },
                prevKey = null,
                nextKey = if (page * params.loadSize < response.total) page + 1 else null,
            )
        } catch (e: Exception) {
            // Any failure is reported as a load error rather than thrown out of the pager.
            LoadResult.Error(e)
        }

        /**
         * A null refresh key makes a refresh start again from page 1.
         */
        override fun getRefreshKey(state: PagingState<Int, ProductEntity>): Int? = null
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}

@dagger.Module
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
object CategoryOffersModule {
    /**
     * The API is built from the app's Retrofit, so it uses that instance's base URL and client.
     */
    @dagger.Provides
    fun provideCategoryOffersApi(retrofit: retrofit2.Retrofit): CategoryOffersApi = retrofit.create(CategoryOffersApi::class.java)
}
