/*
 * Marks a placeholder field as an image and carries the index parsed from its name.
 */
package product.feed

import com.fentavio.peltedor.data.managers.product.feed.ProductFieldType

data class ImageProductField(
    override val field: String,
    val id: Int
) : ProductField(
    field = field,
    type = ProductFieldType.Image
)
