/*
 * Shows promotion bundles as one-line text rows, and setItems replaces the full list. The store
 * and callbacks are kept with the adapter, but binding only writes a label.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import catalog.TypedItem
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import productmodel.ProductActionCallbacks

/** The promotion bundles a product is part of. */
class PromotionBundlesAdapter(private val store: Store, private val callbacks: ProductActionCallbacks) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<TypedItem>()

    fun setItems(bundles: ArrayList<TypedItem>) {
        items.clear()
        items.addAll(bundles)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    /**
     * A Product item shows its title. Any other TypedItem, or a Product whose title is null, shows
     * its toString() instead.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = (items[position] as? Product)?.title ?: items[position].toString()
    }

    override fun getItemCount() = items.size
}
