package cart

/** A product line of a cart list (a row of StoreDatabase's LISTITEMS). */
class CartItem {
    var id: Long = 0
    var product_id: String = ""
    var quantity: Double = 0.0
    var auto_add_quantity: Float = 0f
    var promotion_id: String? = null
    var title: String? = null
    var img: String? = null
    var gridImage: String? = null
    var price: Float = 0f
    var state: Int = 0
    /** The order takes the product at its price without the offer. */
    var forceNoOfferNeeded: Boolean = false

    /** A line is its product's: the checkout matches the lines it was told about by product. */
    override fun equals(other: Any?) = other is CartItem && other.product_id == product_id

    override fun hashCode() = product_id.hashCode()
}
