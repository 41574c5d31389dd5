package replacement

import com.norlaria.nanamarket.product.model.Product

/** A cart product with the products that may replace it. */
class ReplacementListItem(val product: Product, val replacements: ArrayList<Product> = ArrayList())
