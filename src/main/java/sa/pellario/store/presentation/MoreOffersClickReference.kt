/*
 * Adapts a "more offers" click into a function value for the held fragment. Both the category and
 * its list may be null, and are passed through unchecked to StoreFragment.onMoreOffersClicked.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreCategoryEntity

internal class MoreOffersClickReference(
    private val receiver: StoreFragment,
) : (StoreCategoryEntity?, List<StoreCategoryEntity>?) -> Unit {
    fun forwardMoreOffersClicked(
        category: StoreCategoryEntity?,
        categories: List<StoreCategoryEntity>?,
    ) {
        StoreFragment.onMoreOffersClicked(receiver, category, categories)
    }

    override fun invoke(p1: StoreCategoryEntity?, p2: List<StoreCategoryEntity>?) {
        forwardMoreOffersClicked(p1, p2)
    }
}
