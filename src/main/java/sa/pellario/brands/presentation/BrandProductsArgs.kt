package sa.pellario.brands.presentation

import android.os.Bundle
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreEntity

/** The arguments of the brand products screen, as the store page hands them on (store_nav_graph). */
data class BrandProductsArgs(val store: StoreEntity, val storeBrand: StoreBrandEntity?) {
    companion object {
        @Suppress("DEPRECATION")
        fun from(bundle: Bundle) = BrandProductsArgs(
            requireNotNull(bundle.getParcelable<StoreEntity>("store")) { "Argument \"store\" is missing" },
            bundle.getParcelable("brand"),
        )
    }
}
