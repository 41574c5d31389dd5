package adapter

import androidx.annotation.Keep

/** A cart item's statistics as the lists carry them (ProductsItem.statistics). */
@Keep
class CustomProductAdapter
