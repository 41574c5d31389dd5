package events

import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.product.model.Product

/** The list a product was tapped in, so only that list's screen opens its details. */
enum class ProductSource { productList, brand, buyAgain, favourite, recommended, search }

/** Posted when a product's count in the cart changed (an empty id: the whole cart), so open lists refresh its row. */
class AddItemEvent(val productId: String = "", val isCartCleared: Boolean = false)

/** Posted when a product was put in or taken out of the cart, so lists showing it refresh its row. */
class ContainsCartEvent(val product: Product)

/** Asks the screen of the list the product was tapped in to open its details. */
class OpenProductDetailsEvent(val product: Product?, val source: ProductSource, val statistic: Statistic? = null)
