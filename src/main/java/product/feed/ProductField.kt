/*
 * Base placeholder field holding its raw name and the type it matched.
 */
package product.feed

import com.fentavio.peltedor.data.managers.product.feed.ProductFieldType

open class ProductField(
    open val field: String,
    open val type: ProductFieldType
)
