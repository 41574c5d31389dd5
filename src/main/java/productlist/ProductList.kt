package productlist

import com.norlaria.nanamarket.product.model.Product

/** A list of products as a section shows them. */
data class ProductList(val items: List<Product>)
