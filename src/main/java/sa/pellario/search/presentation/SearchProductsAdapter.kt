/*
 * Search results arrive as pages of ItemSearchModel and are drawn by a shared
 * ProductItemDelegateAdapter, which creates and fills each cell; this adapter only supplies the
 * product, the store and the callbacks. The delegate's statistic is state shared by every cell.
 * setSearchQuery swaps it for a copy carrying the term, so cells bound afterwards report that
 * term.
 */
package sa.pellario.search.presentation

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import callbacks.ProductActionCallbacks
import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.store.model.Store
import sa.pellario.search.domain.entity.ItemSearchModel
import ui.ProductItemDelegateAdapter

/** The products a search found, page by page, in the store's product cells; order is the order being edited, if any. */
class SearchProductsAdapter(
    private val delegate: ProductItemDelegateAdapter,
    private val order: Order?,
    private val store: Store,
    private val callbacks: ProductActionCallbacks,
    private val onClick: (ItemSearchModel, Statistic?) -> Unit,
) : PagingDataAdapter<ItemSearchModel, ProductItemDelegateAdapter.ProductViewHolder>(SameProduct) {

    /** The term the cells' statistic reports. */
    fun setSearchQuery(query: String) {
        delegate.statistic = delegate.statistic.copy(searchTerm = query)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegate.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: ProductItemDelegateAdapter.ProductViewHolder, position: Int) {
        val item = getItem(position) ?: return
        // A null item is a page not yet loaded and is skipped. A click sends the delegate's
        // statistic with this adapter position. The callbacks' showMaxItemsDialog handles the
        // delegate's limit case.
        delegate.onBindViewHolder(holder, item.product, store,
            { statistic -> onClick(item, statistic.copy(position = position)) }, callbacks::showMaxItemsDialog)
    }

    private object SameProduct : DiffUtil.ItemCallback<ItemSearchModel>() {
        /**
         * Products are matched by pro_id, and a matched row is rebound only when the models
         * differ.
         */
        override fun areItemsTheSame(oldItem: ItemSearchModel, newItem: ItemSearchModel) = oldItem.product.pro_id == newItem.product.pro_id
        override fun areContentsTheSame(oldItem: ItemSearchModel, newItem: ItemSearchModel) = oldItem == newItem
    }
}
