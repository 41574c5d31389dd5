package sa.pellario.search.domain.entity

import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import sa.pellario.store.domain.entity.StoreEntity

/** What the search screen needs before searching: the store, in the app's two forms. */
data class SearchRequiredDataEntity(val store: Store, val storeEntity: StoreEntity)

/** A term often searched in the store. */
data class PopularSearchItem(val term: String)

/** A product found, with the result's total and the cart's count of it. */
data class ItemSearchModel(
    val product: Product,
    val quantity: Int,
    private val total: Int,
    private val inCart: Int,
) {
    fun totalCount(): Int = total
    fun cartCount(): Int = inCart
}
