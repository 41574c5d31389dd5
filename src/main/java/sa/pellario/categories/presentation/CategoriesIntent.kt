package sa.pellario.categories.presentation

import com.norlaria.nanamarket.store.model.Store
import sa.pellario.store.domain.entity.StoreCategoryEntity

sealed class CategoriesIntent {
    /** The store's category tabs: the categories the store page already holds, else the store's from the backend. */
    data class Fetch(
        val storeId: String,
        val page: Int,
        val storeBranchId: Any,
        val categories: List<StoreCategoryEntity>?,
    ) : CategoriesIntent()

    /** A category tab was picked (its position, the section it opens, the screen it was picked on). */
    data class Select(
        val store: Store,
        val category: StoreCategoryEntity,
        val position: Int,
        val sectionName: String?,
        val screenName: String?,
    ) : CategoriesIntent()
}
