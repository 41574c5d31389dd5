package sa.pellario.product.presentation

import android.os.Bundle
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity

/** The arguments of the product list, as the store page and ProductListActivity hand them on (store and category). */
data class ProductListArgs(val storeEntity: StoreEntity, val storeCategory: StoreCategoryEntity?) {
    companion object {
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = ProductListArgs(
            requireNotNull(bundle.getParcelable<StoreEntity>("store")) { "Argument \"store\" is missing" },
            bundle.getParcelable("category"),
        )
    }
}
