/*
 * Wraps StoreFragment.onStoreOfferProductsFailed as a function value taking the Failure from a
 * fold.
 */
package sa.pellario.store.presentation

import sa.pellario.core.exception.Failure

internal class OnStoreOfferProductsFailedHandler(private val fragment: StoreFragment) : Function1<Failure, Unit> {
    override operator fun invoke(p0: Failure) {
        fragment.onStoreOfferProductsFailed(p0)
    }
}
