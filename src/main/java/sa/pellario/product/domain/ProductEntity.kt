package sa.pellario.product.domain

import com.norlaria.nanamarket.product.model.Product

/** A product of a paged list and its place in the list. */
data class ProductEntity(val product: Product, val position: Int)
