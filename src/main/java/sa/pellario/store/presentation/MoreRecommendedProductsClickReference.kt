/*
 * A no-argument function value that invokes StoreFragment.onMoreRecommendedProductsClicked on the
 * held fragment when called.
 */
package sa.pellario.store.presentation

internal class MoreRecommendedProductsClickReference(
    private val receiver: StoreFragment,
) : () -> Unit {
    fun forwardMoreRecommendedProductsClicked() {
        StoreFragment.onMoreRecommendedProductsClicked(receiver)
    }

    override fun invoke() {
        forwardMoreRecommendedProductsClicked()
    }
}
