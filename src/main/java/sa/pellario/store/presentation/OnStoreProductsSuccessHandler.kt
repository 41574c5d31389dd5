/*
 * Wraps StoreFragment.onStoreProductsSuccess as a function value receiving the ProductsEntity from
 * a fold.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.ProductsEntity

internal class OnStoreProductsSuccessHandler(private val fragment: StoreFragment) : Function1<ProductsEntity, Unit> {
    override operator fun invoke(p0: ProductsEntity) {
        fragment.onStoreProductsSuccess(p0)
    }
}
