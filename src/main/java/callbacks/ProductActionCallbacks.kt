package callbacks

import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import replacement.ReplacementListItem

/** What a product list's row asks of its screen. */
interface ProductActionCallbacks {
    fun onProductClicked(product: Product) {}

    /** A product was put in the cart: the screen may offer its replacements. */
    fun handleReplacementPopup(mainProductObject: ReplacementListItem, store: Store) {}

    /** The cart holds as many products as it may. */
    fun showMaxItemsDialog(maxItemNumber: Int) {}
}
