/*
 * Serves a brand's products as paged data. It builds a request with two fixed image size queries,
 * hands it to the use case and caches the paging flow in the view model scope. The wrapper starts
 * at page 1 and pairs each product with a running index.
 */
package sa.pellario.brands.presentation

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import javax.inject.Inject
import base.BaseViewModel
import com.norlaria.nanamarket.product.model.Product
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.paging.map
import sa.pellario.product.domain.ProductEntity
import dv.BrandProductsRequest
import dv.GetBrandProductsUseCase

@HiltViewModel
class BrandsViewModel @Inject constructor(
    private val getBrandProductsUseCase: GetBrandProductsUseCase
): BaseViewModel<BrandsEvent, BrandsState>(BrandsState()) {

    private val smallImageQuery = "?w=400%26h=400"
    private val largeImageQuery = "?w=600%26h=600"

    suspend fun getBrandProducts(
        brandId: String,
        brandSlug: String,
        paginationId: Int
    ): Flow<PagingData<Product>>{
        val request = BrandProductsRequest(
            brandSlug =  brandSlug,
            largeImageQuery = largeImageQuery,
            smallImageQuery = smallImageQuery,
            brandId = brandId,
            paginationId = paginationId
        )
        // Caching in viewModelScope lets later collectors reuse pages already loaded instead of
        // restarting the load.
        return getBrandProductsUseCase(request).cachedIn(viewModelScope)
    }


    /** The brand's products in the store from the first page, each with its place in the list. */
    suspend fun fetchBrandProducts(storeId: String, brandId: String, allowReplacements: Int): Flow<PagingData<ProductEntity>> =
        getBrandProducts(brandId, "", 1).map { pagingData ->
            var position = 0
            // The counter restarts at zero for each emitted PagingData, so every snapshot numbers
            // its items 0, 1, 2 in the order they are mapped.
            pagingData.map { ProductEntity(it, position++) }
        }

    override suspend fun handleIntent(intent: BrandsEvent) {

    }

}
