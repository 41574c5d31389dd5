package events

import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.product.model.Product

/** Posted when a product was put in the cart: its details screen celebrates it. */
class ProductIdEvent(val productId: String)

/** Posted when a quantity in the cart changed, so the quantity sections redraw. */
class QuantityChangedEvent

/** Posted when the cart's promotions may have changed. */
class OrderChangedEvent

/** Posted when an order being edited was saved. */
class OrderRefreshEvent

/** Posted when an order product's replacement option changed. */
class ReplacementOptionEvent(val orderId: String?, val productId: String?)

/** Posted when a product's replacements changed. */
class ReplacementRefreshEvent

/** Posted when a skipped user is logged out. */
class LogoutEvent

/** Posted when the product's delete section must be redrawn. */
class ProductRefreshEvent

/** Posted when another size of the product was picked. */
class ProductLoadEvent(val product: Product?)

/** Asks the details screen to load a product by its id. */
class ProductLoadRequest(val productId: String, val storeId: String?)

/** The list a product was tapped in, so only that list's screen opens its details. */
enum class ProductSource { productList, brand, buyAgain, favourite, recommended, search }

/** Posted when a product's count in the cart changed (an empty id: the whole cart), so open lists refresh its row. */
class AddItemEvent(val productId: String = "", val isCartCleared: Boolean = false)

/** Posted when a product was put in or taken out of the cart, so lists showing it refresh its row. */
class ContainsCartEvent(val product: Product)

/** Asks the screen of the list the product was tapped in to open its details. */
class OpenProductDetailsEvent(val product: Product?, val source: ProductSource, val statistic: Statistic? = null)
