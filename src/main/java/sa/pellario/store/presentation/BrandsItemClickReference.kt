/*
 * Wraps StoreFragment.onBrandSelected as a two-argument function value. It passes the clicked
 * brand and the whole brand list to the held fragment unchanged.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreBrandEntity

internal class BrandsItemClickReference(
    private val receiver: StoreFragment,
) : (StoreBrandEntity, List<StoreBrandEntity>) -> Unit {
    fun forwardBrandsItemClick(
        brand: StoreBrandEntity,
        brands: List<StoreBrandEntity>,
    ) {
        StoreFragment.onBrandSelected(receiver, brand, brands)
    }

    /**
     * The function-type entry point that adapter code calls; it only delegates.
     */
    override fun invoke(p1: StoreBrandEntity, p2: List<StoreBrandEntity>) {
        forwardBrandsItemClick(p1, p2)
    }
}
