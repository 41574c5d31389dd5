/*
 * Holds a private copy of the orders; each row shows an order's store name with its unseen-message
 * badge and reports taps to the listener.
 */
package com.norlaria.nanamarket_v2.presentation.helpcenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket_v2.enities.Order
import r8.HelpCenterChatItemBinding

/** The user's orders in the help center, each with its chat's unseen messages. */
class HelpOrderRecyclerAdapter(private val listener: OrderClickListener) :
    RecyclerView.Adapter<HelpOrderRecyclerAdapter.Holder>() {

    private var orders: List<Order> = emptyList()

    class Holder(val binding: HelpCenterChatItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateOrders(orders: List<Order>) {
        // Copied, so changes to the caller's list appear only after the next updateOrders, which
        // redraws every row.
        this.orders = ArrayList(orders)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(HelpCenterChatItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = orders.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        // An order without a store name shows its id instead.
        holder.binding.orderTitle.text = order.storeName ?: order.id
        holder.binding.unseenCount.text = order.unseenCount.toString()
        // A count of zero hides the badge rather than showing 0.
        holder.binding.unseenCount.visibility = if (order.unseenCount > 0) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { listener.onOrderClick(order) }
    }
}
