/*
 * Adapts StoreFragment.onCheckCartStatusForNotPaidOrderSuccess into a function value that a fold
 * can call with the CartStatusEntity.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.CartStatusEntity

internal class OnCheckCartStatusForNotPaidOrderSuccessHandler(private val fragment: StoreFragment) : Function1<CartStatusEntity, Unit> {
    override operator fun invoke(p0: CartStatusEntity) {
        fragment.onCheckCartStatusForNotPaidOrderSuccess(p0)
    }
}
