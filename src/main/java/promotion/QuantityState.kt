package promotion

/** The product's quantity in the cart as its details screen shows it. */
class QuantityState(val quantity: Float, val unit: String?, val measured: Boolean) {
    val inCart: Boolean get() = quantity > 0f

    val quantityText: String
        get() = (if (quantity % 1f == 0f) quantity.toInt().toString() else quantity.toString()) +
            if (measured && !unit.isNullOrEmpty()) " $unit" else ""
}
