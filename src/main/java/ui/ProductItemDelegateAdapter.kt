package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cart.StoreCart
import com.norlaria.nanamarket.constructor.Statistic
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import r8.ItemProductCellBinding

/**
 * Draws the product cells of the paged product lists: title, price (the offer's when there is one)
 * and the cart count with its buttons, which change the store's cart. A tap on the cell hands on the
 * product with the list's statistic (the page type and what the list shows).
 */
class ProductItemDelegateAdapter private constructor(var statistic: Statistic) {

    class ProductViewHolder(val binding: ItemProductCellBinding) : RecyclerView.ViewHolder(binding.root)

    fun onCreateViewHolder(parent: ViewGroup) =
        ProductViewHolder(ItemProductCellBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /** onMaxItems is told the store's limit when a new product would take the cart past it. */
    fun onBindViewHolder(
        holder: ProductViewHolder,
        product: Product,
        store: Store,
        onOpen: (Statistic) -> Unit,
        onMaxItems: (Int) -> Unit,
    ) = with(holder.binding) {
        val count = StoreCart.quantity(store.storeId, product.pro_id)
        tvTitle.text = product.title
        tvPrice.text = "%.2f %s".format(if (product.offer_price >= 0) product.offer_price.toDouble() else product.price, store.currency.orEmpty())
        tvCount.text = count.toString()
        tvCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        btnRemove.visibility = tvCount.visibility
        btnAdd.setOnClickListener {
            if (count == 0 && store.maxCartItems > 0 && StoreCart.count(store.storeId) >= store.maxCartItems) {
                onMaxItems(store.maxCartItems)
            } else {
                StoreCart.setQuantity(store.storeId, product, count + 1)
            }
        }
        btnRemove.setOnClickListener { StoreCart.setQuantity(store.storeId, product, count - 1) }
        root.setOnClickListener { onOpen(statistic) }
    }

    companion object {
        fun create(pageType: Int, searchTerm: String?, categoryId: String?, brandId: String?, position: Int?) =
            ProductItemDelegateAdapter(Statistic(pageType, searchTerm, categoryId, brandId, position))
    }
}
