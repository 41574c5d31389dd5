package callbacks

import com.norlaria.nanamarket.product.model.Product

/** What a product list's row asks of its screen. */
interface ProductActionCallbacks {
    fun onProductClicked(product: Product)
}
