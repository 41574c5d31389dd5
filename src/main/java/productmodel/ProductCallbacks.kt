package productmodel

import com.norlaria.nanamarket.product.model.Product

/** The product model's clicks, handled by the screen's view model. */
interface ProductCallbacks {
    fun onQuantityChanged(product: Product, quantity: Float)

    fun onFavouriteClicked(product: Product)
}
