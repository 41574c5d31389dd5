package bundles

import com.norlaria.nanamarket.product.model.Product

/** A cart's products shown together: a bundle (complete or not) or the loose and custom products. */
class ProductGroup(
    val type: BundleType,
    val title: String?,
    val products: ArrayList<Product>,
    val price: Float,
    val showPrice: Boolean,
    val showQuantity: Boolean,
    val available: Boolean,
    val promotional: Boolean
)
