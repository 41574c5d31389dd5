package sa.pellario.store.domain.entity

import com.norlaria.nanamarket.product.model.Product

/** A store section's products and the category its "more" link opens (null when it has none). */
data class ProductsEntity(
    val category: StoreCategoryEntity?,
    val products: List<Product>,
)
