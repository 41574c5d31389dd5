/*
 * A no-argument function value that calls StoreFragment.onMoreFavouriteClicked for the held
 * fragment.
 */
package sa.pellario.store.presentation

internal class MoreFavouriteClickReference(
    private val receiver: StoreFragment,
) : () -> Unit {
    fun forwardMoreFavouriteClicked() {
        StoreFragment.onMoreFavouriteClicked(receiver)
    }

    override fun invoke() {
        forwardMoreFavouriteClicked()
    }
}
