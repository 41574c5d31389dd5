/*
 * Wraps StoreFragment.onStoreOfferProductsSuccess as a function value that receives the
 * ProductsEntity from a fold.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.ProductsEntity

internal class OnStoreOfferProductsSuccessHandler(private val fragment: StoreFragment) : Function1<ProductsEntity, Unit> {
    override operator fun invoke(p0: ProductsEntity) {
        fragment.onStoreOfferProductsSuccess(p0)
    }
}
