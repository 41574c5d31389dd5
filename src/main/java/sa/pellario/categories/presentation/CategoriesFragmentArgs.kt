/*
 * Rebuilds the categories screen's arguments from a Bundle by key. store and storeCode are
 * required, and requireNotNull throws IllegalArgumentException naming the one that is missing.
 * Every other argument is null when absent. Categories arrive as a Parcelable array cast element
 * by element, so an element of another type throws ClassCastException.
 */
package sa.pellario.categories.presentation

import android.os.Bundle
import androidx.navigation.NavArgs
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.traceperformance.PerformanceTrace

/** The arguments of the categories screen, as the store page hands them on (store_nav_graph). */
data class CategoriesFragmentArgs(
    val store: StoreEntity,
    val storeCode: String,
    val categories: Array<StoreCategoryEntity>?,
    val categoryId: String?,
    val subcategoryId: String?,
    val categoriesTrace: PerformanceTrace?,
    val productsTrace: PerformanceTrace?,
    val initialTab: String?,
) : NavArgs {
    companion object {
        /**
         * JvmStatic lets Java callers use CategoriesFragmentArgs.fromBundle without going through
         * Companion.
         */
        @JvmStatic
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        fun fromBundle(bundle: Bundle) = CategoriesFragmentArgs(
            requireNotNull(bundle.getParcelable<StoreEntity>("store")) { "Argument \"store\" is missing" },
            requireNotNull(bundle.getString("storeCode")) { "Argument \"storeCode\" is missing" },
            bundle.getParcelableArray("categories")?.map { it as StoreCategoryEntity }?.toTypedArray(),
            bundle.getString("categoryId"),
            bundle.getString("subcategoryId"),
            bundle.getParcelable("categoriesTrace"),
            bundle.getParcelable("productsTrace"),
            bundle.getString("initialTab"),
        )
    }
}
