/*
 * Feeds the expandable adapter a list of GroupOrders sections. Every child of an active section
 * gets the ACTIVE view type and every other child gets INACTIVE; both inflate the same row layout.
 * Binding a row fills it from its Orders, posts TryFindFreelancerEvent on the EventBus from the
 * retry button, opens OrderFullDetailActivity on a tap and shows the order's unseen chat count.
 * The two update methods let a caller refresh that count on one holder later, the inactive one
 * only while its section is expanded.
 */
package com.norlaria.nanamarket.order

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.firebase.model.ChatOrderUnSeenNumber
import com.norlaria.nanamarket.constructor.GroupOrders
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import events.TryFindFreelancerEvent
import org.greenrobot.eventbus.EventBus
import utils.Utils

/**
 * The orders screen's sections (in progress, done), each a header that expands to its orders. A
 * row shows its status and opens the order's details; an instant order whose search for a driver ended can
 * search again.
 */
class OrdersRecyclerAdapter(
    sections: List<GroupOrders>?,
    private val activity: Activity,
    private val databaseUrl: String
) : MultiTypeExpandableRecyclerViewAdapter<OrdersRecyclerAdapter.SectionViewHolder, OrdersRecyclerAdapter.OrderViewHolder>(sections.orEmpty()) {

    /**
     * The shared row views. The two subclasses add nothing and exist only so the view types and
     * update methods can tell active rows from inactive ones.
     */
    open class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.order_number)
        val store: TextView = view.findViewById(R.id.order_store_name)
        val status: TextView = view.findViewById(R.id.order_status)
        val unseen: TextView = view.findViewById(R.id.order_unseen_count)
        val retry: TextView = view.findViewById(R.id.order_retry_search)
    }

    class ActiveOrderViewHolder(view: View) : OrderViewHolder(view)

    class InactiveOrderViewHolder(view: View) : OrderViewHolder(view)

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.section_title)
    }

    /**
     * The type depends only on the section, so all children of one section share a type; sections
     * must be GroupOrders or the cast throws.
     */
    override fun getChildViewType(position: Int, group: ExpandableGroup<*>, childIndex: Int) =
        if ((group as GroupOrders).isActiveGroupOrder) ACTIVE else INACTIVE

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int) =
        SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_orders_section, parent, false))

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
        // Any type other than ACTIVE gets the inactive holder.
        return if (viewType == ACTIVE) ActiveOrderViewHolder(view) else InactiveOrderViewHolder(view)
    }

    override fun onBindGroupViewHolder(holder: SectionViewHolder, flatPosition: Int, group: ExpandableGroup<*>) {
        holder.title.text = group.title
    }

    override fun onBindChildViewHolder(holder: OrderViewHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
        // Sections must hold Orders items, or this cast throws.
        val order = group.items[childIndex] as Orders
        holder.number.text = "#" + order.orderId
        holder.store.text = order.storeName
        holder.status.text = order.level
        // Status 10 is an instant order still looking for a driver; search status 2: the search ended with none.
        holder.retry.visibility = if (order.status == 10 && order.searchStatus == 2) View.VISIBLE else View.GONE
        // Rebinding replaces the listener, so it always posts the order and flat position of the
        // latest bind.
        holder.retry.setOnClickListener { EventBus.getDefault().post(TryFindFreelancerEvent(order, flatPosition)) }
        // A tap opens the order's details with "Orders" passed as the last argument.
        holder.itemView.setOnClickListener {
            activity.startActivity(OrderFullDetailActivity.createIntent(activity, order.orderId, false, false, "Orders"))
        }
        // Runs on every bind, so a recycled row never keeps another order's count.
        showUnseenCount(holder, order.orderId)
    }

    /**
     * Looks up the order id in Utils.unseenChatNumbers(). A missing entry counts as 0 and hides
     * the badge; 3 unseen messages show "3".
     */
    private fun showUnseenCount(holder: OrderViewHolder, orderId: String) {
        val count = Utils.unseenChatNumbers()[orderId]?.total_number_of_unseen ?: 0
        holder.unseen.visibility = if (count > 0) View.VISIBLE else View.GONE
        // The text is set even when hidden, so showing the view later needs no extra step.
        holder.unseen.text = count.toString()
    }

    fun updateActiveUnseenCount(holder: ActiveOrderViewHolder, orderId: String) = showUnseenCount(holder, orderId)

    fun updateInactiveUnseenCount(holder: InactiveOrderViewHolder, orderId: String, group: ExpandableGroup<*>) {
        // A collapsed section's children are not on screen, so there is nothing to refresh.
        if (isGroupExpanded(group)) showUnseenCount(holder, orderId)
    }

    companion object {
        /**
         * View type constants returned by getChildViewType and matched in onCreateChildViewHolder.
         */
        private const val ACTIVE = 1
        private const val INACTIVE = 2
    }
}
