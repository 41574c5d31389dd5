/*
 * Lists a product's size variants as one-line rows of title and unit. Tapping a row posts a
 * ProductLoadEvent on the default EventBus, so its subscribers can load that variant. setItems
 * swaps in the whole list and redraws it.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import events.ProductLoadEvent
import org.greenrobot.eventbus.EventBus

/** The sizes a product comes in; picking one shows it on the details screen. */
class ProductSizesAdapter(private val store: Store) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Product>()

    fun setItems(products: ArrayList<Product>) {
        items.clear()
        items.addAll(products)
        notifyDataSetChanged()
    }

    /**
     * The root of this row layout is a TextView, which the cast in onBindViewHolder relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = items[position]
        (holder.itemView as TextView).text = listOfNotNull(product.title, product.item_unit).joinToString(" ")
        holder.itemView.setOnClickListener { EventBus.getDefault().post(ProductLoadEvent(product)) }
    }

    override fun getItemCount() = items.size
}
