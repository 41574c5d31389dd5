package state

import com.norlaria.nanamarket.product.model.Product

/** The products the store offers in place of the one being replaced. */
class ReplacementOptionsState(val products: ArrayList<Product>)
