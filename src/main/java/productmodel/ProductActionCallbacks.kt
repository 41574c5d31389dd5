package productmodel

import com.norlaria.nanamarket.store.model.Store
import replacement.ReplacementListItem

/** What a screen does when a product's quantity control asks for it. */
interface ProductActionCallbacks {
    fun showMaxItemsDialog(maxItems: Int)

    fun onReplacementOption(item: ReplacementListItem, store: Store)
}
