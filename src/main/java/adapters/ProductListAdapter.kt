/*
 * Shows products as two-line Android rows, title above price, and opens the product's details
 * screen when a row is tapped. setItems replaces the whole list, and updateItem redraws one row
 * found by product id. Binding reads from the same backing list. The store supplies the currency
 * shown and is passed on to the details screen.
 */
package adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import models.PromotionFilter
import productmodel.ProductActionCallbacks

/** A row of products (title and price) shown with another product; a row opens its details. */
class ProductListAdapter(
    private val context: Context,
    private val orderGroupId: Long,
    private val statistic: PromotionFilter?,
    private val order: Order?,
    private val source: String,
    private val parentProduct: Product,
    private val store: Store,
    private val callbacks: ProductActionCallbacks
) : RecyclerView.Adapter<ProductListAdapter.Holder>() {

    /**
     * Owned by the adapter. setItems copies the elements in, so later changes to the caller's list
     * do not reach the rows.
     */
    private val items = ArrayList<Product>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val price: TextView = view.findViewById(android.R.id.text2)
    }

    fun setItems(products: ArrayList<Product>) {
        items.clear()
        items.addAll(products)
        notifyDataSetChanged()
    }

    /** Redraws the row of a product whose cart quantity changed. */
    fun updateItem(product: Product?) {
        // Matches rows by pro_id. If no row matches, index is -1 and nothing is redrawn.
        val index = items.indexOfFirst { it.pro_id == product?.pro_id }
        if (index >= 0) notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = items[position]
        // The offer price is shown only when it is zero or above and below the regular price. With
        // price 10.0, an offer of 7.5 shows 7.50, while an offer of -1 or 12 shows 10.00.
        val offer = product.offer_price >= 0 && product.offer_price < product.price
        holder.title.text = product.title
        // A missing currency becomes an empty string, which leaves a trailing space after the
        // amount.
        holder.price.text = "%.2f %s".format(if (offer) product.offer_price.toDouble() else product.price, store.currency.orEmpty())
        holder.itemView.setOnClickListener {
            // Each extra is JSON made by a fresh Gson. The details screen gets the product, the
            // store and a filter built from this adapter's source.
            context.startActivity(Intent(context, ProductItemDetailsActivity::class.java)
                .putExtra("product", Gson().toJson(product))
                .putExtra("SHARED_STORE", Gson().toJson(store))
                .putExtra("SHARED_STATISTIC", Gson().toJson(PromotionFilter(source))))
        }
    }

    override fun getItemCount() = items.size
}
