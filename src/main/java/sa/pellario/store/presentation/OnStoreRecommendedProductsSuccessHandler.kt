/*
 * Wraps StoreFragment.onStoreRecommendedProductsSuccess as a function value that receives the
 * ProductsEntity from a fold.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.ProductsEntity

internal class OnStoreRecommendedProductsSuccessHandler(private val fragment: StoreFragment) : Function1<ProductsEntity, Unit> {
    override operator fun invoke(p0: ProductsEntity) {
        fragment.onStoreRecommendedProductsSuccess(p0)
    }
}
