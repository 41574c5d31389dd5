/*
 * Wraps StoreFragment.onCategorySelected as a function value. It forwards the clicked position and
 * the category list, without checking them, to the held fragment.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreCategoryEntity

internal class CategoryItemClickReference(
    private val receiver: StoreFragment,
) : (Int, List<StoreCategoryEntity>) -> Unit {
    fun forwardCategoryItemClicked(
        position: Int,
        categories: List<StoreCategoryEntity>,
    ) {
        StoreFragment.onCategorySelected(receiver, position, categories)
    }

    override fun invoke(p1: Int, p2: List<StoreCategoryEntity>) {
        forwardCategoryItemClicked(p1, p2)
    }
}
