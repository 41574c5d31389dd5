package callbacks

import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import replacement.ReplacementListItem

/** What a product list's row asks of its screen. */
interface ProductActionCallbacks {
    fun onProductClicked(product: Product) {}

    /** The cart holds the store's most products already. */
    fun showMaxItemsDialog(maxItems: Int) {}

    /** The product was put in the cart: the screen may offer its replacement choice. */
    fun onReplacementOption(item: ReplacementListItem, store: Store) {}

    /** A product was put in the cart: the screen may offer its replacement options. */
    fun handleReplacementPopup(mainProductObject: ReplacementListItem, store: Store) {}
}
