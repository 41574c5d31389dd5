/*
 * Diffs each submitted product list through ListAdapter and SameProduct, then binds one card per
 * row. The add button reads and writes the shared StoreCart by store id on each tap, so the limit
 * check sees the cart as it is at that moment. The callbacks may be null; they handle the card
 * tap, the limit dialog and the replacement choice.
 */
package productlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import callbacks.ProductActionCallbacks
import cart.StoreCart
import coil.load
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import java.util.Locale
import r8.ItemStoreProductBinding
import replacement.ReplacementListItem
import utils.ScreenNameType

/**
 * A store's products as cards: picture, title, price in the store's currency and, for a product on
 * offer, the offer price with the old price struck. A tap asks the screen to open the product; its add
 * button puts one more in the store's cart (a new product only while the cart holds fewer than the store's most).
 */
class ProductListAdapter(
    context: Context,
    val filter: ScreenNameType,
    private val searchText: String?,
    private val isGrid: Boolean,
    private val store: Store,
    private val productActions: ProductActionCallbacks? = null,
) : ListAdapter<Product, ProductListAdapter.ProductViewHolder>(SameProduct) {

    private val inflater = LayoutInflater.from(context)

    class ProductViewHolder(val binding: ItemStoreProductBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductViewHolder(ItemStoreProductBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = getItem(position)
        val binding = holder.binding
        binding.tvTitle.text = product.title
        binding.ivProduct.load(product.main_image) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
        // An offer needs an offer price of zero or more and below the price: price 10 with offer 8
        // shows 8 and strikes 10, while offer -1 or offer 10 shows 10 alone.
        val onOffer = product.offer_price >= 0 && product.offer_price < product.price
        binding.tvPrice.text = price(if (onOffer) product.offer_price.toDouble() else product.price)
        binding.tvOldPrice.visibility = if (onOffer) View.VISIBLE else View.GONE
        binding.tvOldPrice.text = price(product.price)
        binding.root.setOnClickListener { productActions?.onProductClicked(product) }
        binding.btnAdd.setOnClickListener {
            val count = StoreCart.quantity(store.storeId, product.pro_id)
            // The dialog comes only for a product not yet in the cart, when the store's limit is
            // above zero and already reached: with limit 20 and 20 counted, a new product is
            // blocked, but one already at 3 still goes to 4.
            if (count == 0 && store.maxCartItems > 0 && StoreCart.count(store.storeId) >= store.maxCartItems) {
                productActions?.showMaxItemsDialog(store.maxCartItems)
            } else {
                StoreCart.setQuantity(store.storeId, product, count + 1)
                // The replacement choice is offered once, on the first unit added.
                if (count == 0) productActions?.onReplacementOption(ReplacementListItem(product), store)
            }
        }
    }

    /**
     * Locale.ENGLISH keeps the dot as the decimal sign on every device; 12.5 gives 12.50 then a
     * space and the currency, or a trailing space when currency is null.
     */
    private fun price(value: Double) = String.format(Locale.ENGLISH, "%.2f %s", value, store.currency.orEmpty())

    private object SameProduct : DiffUtil.ItemCallback<Product>() {
        // Rows match by pro_id and are redrawn when Product's equals differs.
        override fun areItemsTheSame(oldItem: Product, newItem: Product) = oldItem.pro_id == newItem.pro_id
        override fun areContentsTheSame(oldItem: Product, newItem: Product) = oldItem == newItem
    }
}
