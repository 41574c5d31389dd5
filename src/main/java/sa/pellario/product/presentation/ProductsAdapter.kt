/*
 * PagingDataAdapter rows of ProductEntity are bound to product cells, with prices shown in the
 * current store's currency. Each bind reads the product's count for this store from CartUtils, so
 * a cell shows what the cart held when it was last bound. Adding goes through CartUtils and then
 * hands a replacement item to productActionCallbacks. Opening details passes the entity and the
 * list's statistic, stamped with the row's position.
 */
package sa.pellario.product.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import callbacks.ProductActionCallbacks
import cart.CartUtils
import coil.load
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.store.model.Store
import java.util.Locale
import r8.ProductListItemBinding
import replacement.ReplacementListItem
import sa.pellario.product.domain.ProductEntity

/**
 * A paged list's products: picture, title, price (an offer's with the old price), the count in the
 * store's cart and an add button. A tap opens the product's details with the list's statistic.
 */
class ProductsAdapter(
    private val requestedPageAttrs: Statistic?,
    private val currentStore: Store,
    private val productActionCallbacks: ProductActionCallbacks,
    private val openProductDetails: (ProductEntity, Statistic?) -> Unit,
) : PagingDataAdapter<ProductEntity, ProductsAdapter.ViewHolder>(SameProduct) {

    class ViewHolder(val binding: ProductListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ProductListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * A null item is a placeholder page not yet loaded, and the row keeps whatever it showed
         * before.
         */
        val item = getItem(position) ?: return
        val product = item.product
        with(holder.binding) {
            tvTitle.text = product.title
            ivProduct.load(product.main_image) {
                placeholder(R.drawable.itemdef)
                error(R.drawable.itemdef)
            }
            // A negative offer_price means no offer. For example, with price 10.0 and offer_price
            // 8, the cell shows 8.00 with 10.00 as the old price. With offer_price -1 or 12, it
            // shows 10.00 and hides the old price.
            val onOffer = product.offer_price >= 0 && product.offer_price < product.price
            tvPrice.text = price(if (onOffer) product.offer_price.toDouble() else product.price)
            tvOldPrice.visibility = if (onOffer) View.VISIBLE else View.GONE
            tvOldPrice.text = price(product.price)
            // The count is read once here, so it changes on screen only when the row is bound
            // again.
            val quantity = CartUtils.quantity(currentStore.storeId, product.pro_id)
            tvQuantity.visibility = if (quantity > 0) View.VISIBLE else View.GONE
            tvQuantity.text = quantity.toString()
            btnAdd.setOnClickListener {
                CartUtils.add(currentStore, product)
                // The replacement item carries the count captured at bind plus one. For example, 2
                // in the cart becomes 3, the count expected after the add.
                productActionCallbacks.handleReplacementPopup(ReplacementListItem(product).apply { this.quantity = quantity + 1 }, currentStore)
            }
            // The position comes from the entity rather than the adapter, and a null statistic
            // stays null.
            root.setOnClickListener { openProductDetails(item, requestedPageAttrs?.copy(position = item.position)) }
        }
    }

    /**
     * Locale.ENGLISH keeps a dot and Western digits on any device. For example, 12.5 with currency
     * USD gives "12.50 USD", and a null currency leaves "12.50 " with a trailing space.
     */
    private fun price(value: Double) = String.format(Locale.ENGLISH, "%.2f %s", value, currentStore.currency.orEmpty())

    private object SameProduct : DiffUtil.ItemCallback<ProductEntity>() {
        // Rows are matched by pro_id, and a matched row is rebound only when the entities differ.
        override fun areItemsTheSame(oldItem: ProductEntity, newItem: ProductEntity) = oldItem.product.pro_id == newItem.product.pro_id
        override fun areContentsTheSame(oldItem: ProductEntity, newItem: ProductEntity) = oldItem == newItem
    }
}
