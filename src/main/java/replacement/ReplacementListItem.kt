package replacement

import com.norlaria.nanamarket.product.model.Product

/**
 * A product of a cart list or of an order with the replacement chosen for it: an option name
 * ("Do not Replace", "Find best match", "Pick Replacement" or "custom_replace") and, for a picked
 * replacement, its product and quantity; [replacements]: the products a cart list offers in its place.
 */
class ReplacementListItem(var product: Product = Product(), val replacements: ArrayList<Product> = ArrayList()) {
    var quantity: Int = 0
    var optionName: String = product.replacementOption
    var replacementId: String? = null
    var replacementQuantity: Double = 0.0
    var replacementProduct: Product = Product()

    /** The products offered in place of this one. */
    var products: ArrayList<Product>? = null

    fun hasProducts(): Boolean = !products.isNullOrEmpty()

    override fun toString() = "ReplacementListItem(${product.pro_id}, $optionName, $replacementId x $replacementQuantity)"
}
