/*
 * Placeholder for a product list, typed Products, carrying minimum and maximum product counts.
 */
package product.feed

import com.fentavio.peltedor.data.managers.product.feed.ProductFieldType

data class ProductsField(
    override val field: String,
    val minProductCount: Int,
    val maxProductCount: Int
) : ProductField(
    field = field,
    type = ProductFieldType.Products
)
