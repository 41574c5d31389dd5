package events

import com.norlaria.nanamarket.product.model.Product

/** Posted when a product's quantity in the cart changed, so open lists redraw its row. */
class AddItemEvent(val item: Product? = null)
