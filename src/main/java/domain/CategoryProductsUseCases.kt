/*
 * Provides the use cases behind a category screen: its sub-categories, offers, name search and
 * paged products. The first three each emit one Either from a cold flow on every collection, with
 * errorInfo turning HTTP and I/O failures into ErrorInfo. Paged products come from a Pager whose
 * paging source asks CategoryProductsApi for one page per load.
 */
package domain

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import errors.ErrorInfo
import gv.CategoryOffersApi
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import productlist.ProductList
import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import sa.pellario.product.domain.ProductEntity
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import sa.pellario.search.data.SearchApi
import sa.pellario.search.data.SearchProductsResponse
import sa.pellario.store.data.StoreRepository
import sa.pellario.store.domain.entity.StoreCategoryEntity

data class SubcategoriesParams(val storeId: String, val categoryId: String)

data class SubCategoryBannersParams(val storeId: String, val categoryId: String)

data class ProductSearchParams(val itemName: String, val storeId: String, val label: String?, val storeRate: Double?)

/** A sub-category's products page by page: brandId and itemPromotion may list several (comma-separated); sortOrder "asc" or "desc" sorts them by price. */
data class SubcategoryProductsParams(
    val subcategoryName: String,
    val storeId: String,
    val largeImageSuffix: String,
    val smallImageSuffix: String,
    val sortBy: String?,
    val itemPromotion: String?,
    val sortOrder: String?,
    val showOutOfStockItems: Int,
    val label: String?,
    val storeRate: Double?,
    val remoteConfigValues: String,
    val categoryId: String?,
    val brandId: String?,
    val priceRange: Int?,
)

/** The category's sub-categories among the store's categories. */
class GetSubcategoriesUseCase @Inject constructor(private val repository: StoreRepository) {
    operator fun invoke(params: SubcategoriesParams): Flow<Either<Failure, List<StoreCategoryEntity>>> = flow {
        // Passes the repository's Left through unchanged. On success it keeps only the categories
        // whose parentId equals the category id, which may leave an empty list.
        emit(repository.categories(params.storeId, false).fold({ Either.Left(it) }, { all ->
            Either.Right(all.filter { it.parentId == params.categoryId })
        }))
    }
}

/** The category's offers shown above its products. */
class GetSubCategoryBannersUseCase @Inject constructor(private val api: CategoryOffersApi) {
    operator fun invoke(params: SubCategoryBannersParams): Flow<Either<ErrorInfo, ProductList>> = flow {
        // Makes one request, and products missing from the answer become an empty list.
        emit(errorInfo { ProductList(api.getCategoryOffers(params.storeId, params.categoryId, null, null, 1, 20).products.orEmpty()) })
    }
}

/** The store's products whose name holds the item name. */
class GetProductListsUseCase @Inject constructor(private val api: SearchApi) {
    operator fun invoke(params: ProductSearchParams): Flow<Either<ErrorInfo, ProductList>> = flow {
        // Makes one request, and a null products list becomes empty, as with the banners.
        emit(errorInfo { ProductList(api.searchProducts(params.storeId, params.itemName, null, null, 0, 1, 20).products.orEmpty()) })
    }
}

interface CategoryProductsApi {
    @GET("stores/{storeId}/category-products")
    suspend fun getCategoryProducts(
        @Path("storeId") storeId: String,
        @Query("category_id") categoryId: String?,
        @Query("brand_id") brandIds: String?,
        @Query("item_promotion") itemPromotion: String?,
        @Query("sort_order") sortOrder: String?,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): SearchProductsResponse
}

/** A sub-category's products page by page, of the brands and promotion types asked for (comma-separated), sorted by price. */
class GetSubCategoryProductsUseCase @Inject constructor(retrofit: Retrofit) {
    /**
     * Built once per use case instance from the injected Retrofit.
     */
    private val api = retrofit.create(CategoryProductsApi::class.java)

    /**
     * initialLoadSize equals pageSize, so every load asks for the same count and page numbers line
     * up with item offsets. With Paging's default larger first load, the page arithmetic below
     * would skip items.
     */
    operator fun invoke(params: SubcategoryProductsParams): Flow<PagingData<ProductEntity>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) { ProductsPagingSource(api, params) }.flow

    /**
     * Each refresh makes the Pager call the factory again, which builds a new source with the same
     * params.
     */
    private class ProductsPagingSource(private val api: CategoryProductsApi, private val params: SubcategoryProductsParams) :
        PagingSource<Int, ProductEntity>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProductEntity> = try {
            // A null key marks the first load, which starts at page 1.
            val page = params.key ?: 1
            // The load parameter shadows the field, so the field is kept under another name.
            val asked = this.params
            val response = api.getCategoryProducts(asked.storeId, asked.categoryId, asked.brandId, asked.itemPromotion, asked.sortOrder, page, params.loadSize)
            // The offset of the page's first item in the whole list. For example, page 3 at 20 per
            // page starts at 40, and each product's ProductEntity gets first plus its index.
            val first = (page - 1) * params.loadSize
            // prevKey is null, so paging only moves forward. A next page exists while page × size
            // is below total: with total 45, page 2 leads to 3 (40 < 45) and page 3 ends it (60 ≥
            // 45).
            LoadResult.Page(
                response.products.orEmpty().mapIndexed { index, product -> ProductEntity(product, first + index) },
                prevKey = null,
                nextKey = if (page * params.loadSize < response.total) page + 1 else null,
            )
        } catch (e: Exception) {
            // Any exception becomes an error result for the paging UI instead of failing the flow.
            LoadResult.Error(e)
        }

        /**
         * No refresh key is computed, so a refresh loads with a null key and restarts from page 1.
         */
        override fun getRefreshKey(state: PagingState<Int, ProductEntity>): Int? = null
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}

/**
 * Runs the block and wraps its result in Right. A Retrofit HttpException becomes ErrorInfo.Http
 * holding the exception, and any IOException becomes NetworkError. Other exceptions are not
 * caught.
 */
private suspend fun <T> errorInfo(block: suspend () -> T): Either<ErrorInfo, T> = try {
    Either.Right(block())
} catch (e: retrofit2.HttpException) {
    Either.Left(ErrorInfo.Http(e))
} catch (e: java.io.IOException) {
    Either.Left(ErrorInfo.NetworkError)
}
