package com.norlaria.nanamarket.order

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cart.CartItem
import com.bumptech.glide.Glide
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import events.SendEditOrderForSwipeAction
import models.OrderItem
import org.greenrobot.eventbus.EventBus
import storage.StoreDatabase
import swipe.SwipeMode
import java.util.Locale

/**
 * An order's products: picture, name, quantity and, unless prices are removed, the price paid.
 * Given the order's list items (the order being edited), a tapped row opens its remove action,
 * which takes the product out of the list and asks the screen to send the change.
 */
class OrderProductsAdapter(
    private val activity: Activity,
    private var items: List<OrderItem>?,
    private val removePrices: Boolean,
    private val order: Orders
) : RecyclerView.Adapter<OrderProductsAdapter.ViewHolder>() {

    private var editable = false
    private var cartItems: MutableList<CartItem>? = null
    private var mode = SwipeMode.Single
    private val openRows = HashSet<String>()

    constructor(activity: Activity, order: Orders, showEditButton: Boolean, store: Store) : this(activity, null, false, order) {
        editable = showEditButton
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.order_product_image)
        val title: TextView = view.findViewById(R.id.order_product_title)
        val quantity: TextView = view.findViewById(R.id.order_product_quantity)
        val price: TextView = view.findViewById(R.id.order_product_price)
        val remove: TextView = view.findViewById(R.id.order_product_remove)
    }

    /** The order's list items; each shows as the order's product of that id. */
    fun setItems(list: MutableList<CartItem>) {
        cartItems = list
        val products = order.products.orEmpty()
        items = list.map { item -> OrderItem(products.firstOrNull { it.pro_id == item.product_id } ?: Product().apply { pro_id = item.product_id }, item.quantity) }
        notifyDataSetChanged()
    }

    fun setMode(mode: SwipeMode) {
        this.mode = mode
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_order_product, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        val product = item.product
        holder.title.text = product.title
        // A weighed quantity keeps its fraction, as the carts show it: 0.25 kg is "x0.25", two pieces "x2".
        holder.quantity.text = "x" + item.quantity.toString().removeSuffix(".0")
        // An offer price of 0 or less means no offer.
        val price = if (product.offer_price > 0) product.offer_price.toDouble() else product.price
        holder.price.text = String.format(Locale.ENGLISH, "%s %.2f", order.currency, price * item.quantity)
        holder.price.visibility = if (removePrices) View.GONE else View.VISIBLE
        Glide.with(activity).load(product.main_image).into(holder.image)
        holder.remove.visibility = if (editable && product.pro_id in openRows) View.VISIBLE else View.GONE
        if (!editable) return
        holder.itemView.setOnClickListener {
            // Single: opening a row's action closes the one open before.
            if (mode == SwipeMode.Single && product.pro_id !in openRows) openRows.clear()
            if (!openRows.remove(product.pro_id)) openRows.add(product.pro_id)
            notifyDataSetChanged()
        }
        holder.remove.setOnClickListener {
            StoreDatabase.setItemQuantity(order.localOrderId, product.pro_id, 0.0)
            cartItems?.removeAll { it.product_id == product.pro_id }
            cartItems?.let(::setItems)
            EventBus.getDefault().post(SendEditOrderForSwipeAction("delete"))
        }
    }
}
