/*
 * A no-argument function value that calls StoreFragment.onMoreBuyAgainClicked for the held
 * fragment.
 */
package sa.pellario.store.presentation

internal class MoreBuyAgainClickReference(
    private val receiver: StoreFragment,
) : () -> Unit {
    fun forwardMoreBuyAgainClicked() {
        StoreFragment.onMoreBuyAgainClicked(receiver)
    }

    override fun invoke() {
        forwardMoreBuyAgainClicked()
    }
}
