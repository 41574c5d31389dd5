/*
 * Adapts StoreFragment.onCheckCartStatusForNotPaidOrderFailed into a function value that a fold
 * can call with a Failure.
 */
package sa.pellario.store.presentation

import sa.pellario.core.exception.Failure

internal class OnCheckCartStatusForNotPaidOrderFailedHandler(private val fragment: StoreFragment) : Function1<Failure, Unit> {
    override operator fun invoke(p0: Failure) {
        fragment.onCheckCartStatusForNotPaidOrderFailed(p0)
    }
}
