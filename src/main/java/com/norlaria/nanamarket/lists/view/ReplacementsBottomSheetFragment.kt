/*
 * Shows the user's carts, one block per store, from the AllListViewModel shared through the
 * activity. Each carts update is flattened into a single row list. The plus, minus and remove
 * buttons write a quantity to the store's active list and ask for every cart to be priced again,
 * and the repriced carts redraw the list. The checkout button reprices first, then asks the view
 * model to select a store; the store picker and the checkout screen open from what it posts
 * afterwards.
 */
package com.norlaria.nanamarket.lists.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carts.CartDetails
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.checkout.view.CheckoutOrderActivity
import com.norlaria.nanamarket.lists.viewmodel.AllListViewModel
import com.norlaria.nanamarket.product.model.Product
import r8.FragmentCartsBinding
import sa.pellario.home.domain.entities.TimeSlotStateEntity
import sa.pellario.home.presentation.HomeActivity
import storage.StoreDatabase
import timeslots.CartTimeSlot

/**
 * The user's carts, one for each store: their products as the lists' view model prices them, whose quantities change
 * or go, with the summary it computes (subtotal, savings, weighed items, the store's minimum order).
 */
class ReplacementsBottomSheetFragment : Fragment() {

    /**
     * Mixed rows: a CartDetails is a store's header row, and each product row is a Pair of its
     * cart and the Product, so the store id travels with the product.
     */
    private val rows = ArrayList<Any>()
    /**
     * First delivery times keyed by store id; entries are added as they arrive and never removed.
     */
    private val timeSlots = HashMap<String, CartTimeSlot>()
    private lateinit var list: RecyclerView
    private lateinit var lists: AllListViewModel
    /**
     * Set only by the checkout button, so that just the next carts update after it triggers
     * handleStoreSelection; other updates only redraw.
     */
    private var checkingOut = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        lists = ViewModelProvider(requireActivity())[AllListViewModel::class.java]
        return FragmentCartsBinding.inflate(inflater, container, false).also { it.viewModel = lists }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(R.id.carts_recycler)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = CartsAdapter()
        // Going on to checkout: the lists' view model prices the carts again and hands on a single store's cart
        view.findViewById<View>(R.id.checkout_button).setOnClickListener { checkingOut = true; lists.sendMultiCheckoutRequest() }
        lists.cartsLiveData.observe(viewLifecycleOwner) { carts ->
            rows.clear()
            // Example: store A with p1 and p2 and store B with p3 give rows A, (A,p1), (A,p2), B,
            // (B,p3); a null carts value leaves the list empty.
            carts.orEmpty().forEach { cart -> rows.add(cart); cart.groups.forEach { group -> rows.addAll(group.products.map { cart to it }) } }
            list.adapter!!.notifyDataSetChanged()
            if (checkingOut) {
                checkingOut = false
                // The flag is cleared before the check, so an empty answer still ends the checkout
                // attempt without selecting a store.
                if (!carts.isNullOrEmpty()) lists.handleStoreSelection()
            }
        }
        // Each store's first delivery time comes on its own
        lists.timeSlotsByStore.observe(viewLifecycleOwner) { slots -> timeSlots.putAll(slots); list.adapter!!.notifyDataSetChanged() }
        lists.errorLiveData.observe(viewLifecycleOwner) { e -> Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show() }
        lists.navigateHome.observe(viewLifecycleOwner) { HomeActivity.launch(requireContext()) }
        // Carts of several stores: the user picks the one that goes on to checkout
        lists.cartsEvent.observe(viewLifecycleOwner) { carts ->
            AlertDialog.Builder(requireContext()).setTitle(R.string.go_to_checkout)
                .setItems(carts.map { it.store?.getName() }.toTypedArray()) { _, which -> lists.onStorePicked(carts[which].store?.storeId) }
                .show()
        }
        // Either store the view model posts here opens the checkout for that store.
        lists.activeStoreLiveData.observe(viewLifecycleOwner) { store -> CheckoutOrderActivity.start(requireContext(), store) }
        lists.storeLiveData.observe(viewLifecycleOwner) { store -> CheckoutOrderActivity.start(requireContext(), store) }
    }

    /** Every store's cart is priced each time the carts show. */
    override fun onResume() {
        super.onResume()
        lists.sendMultiCheckoutRequest()
    }

    /**
     * Writes the quantity straight into the store's active list (the remove button passes 0.0),
     * then reprices all carts; rows change only when the next cartsLiveData value arrives.
     */
    private fun setQuantity(storeId: String, productId: String, quantity: Double) {
        StoreDatabase.setItemQuantity(StoreDatabase.openActiveList(storeId), productId, quantity)
        lists.sendMultiCheckoutRequest()
    }

    private inner class CartsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int) = if (rows[position] is CartDetails) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(if (viewType == 0) R.layout.item_cart_store else R.layout.item_cart_product, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            val row = rows[position]
            if (row is CartDetails) {
                view.findViewById<TextView>(R.id.store_name).text = row.store?.getName()
                view.findViewById<TextView>(R.id.cart_time_slot).text =
                    (timeSlots[row.store?.storeId]?.state as? TimeSlotStateEntity.StoreTimeSlot)?.data?.deliveryMsg
                // A cart without totals shows 0.00; a total of 12.5 prints "12.50" followed by the
                // store's currency.
                view.findViewById<TextView>(R.id.cart_total).text = "%.2f %s".format(row.totals?.total ?: 0.0, row.store?.currency.orEmpty())
                return
            }
            // Any row that is not a CartDetails was added as a Pair of cart and product, so these
            // casts hold.
            val storeId = ((row as Pair<*, *>).first as CartDetails).store?.storeId.orEmpty()
            val item = row.second as Product
            // An offer_price above -1 replaces the regular price; otherwise price is used.
            val price = if (item.offer_price > -1) item.offer_price.toDouble() else item.price
            view.findViewById<TextView>(R.id.product_title).text = item.title
            // Whole quantities drop their ".0": quantity 2.0 at 3.5 shows "2 × 3.50", while 1.5
            // shows "1.5 × 3.50".
            view.findViewById<TextView>(R.id.product_quantity).text = "%s × %.2f".format(item.quantity.toString().removeSuffix(".0"), price)
            // Plus and minus step by the product's increasing_unit; quantity 1.0 with unit 0.5
            // becomes 1.5 or 0.5.
            view.findViewById<View>(R.id.plus_button).setOnClickListener { setQuantity(storeId, item.pro_id, (item.quantity + item.increasing_unit).toDouble()) }
            view.findViewById<View>(R.id.minus_button).setOnClickListener { setQuantity(storeId, item.pro_id, (item.quantity - item.increasing_unit).toDouble()) }
            view.findViewById<View>(R.id.remove_button).setOnClickListener { setQuantity(storeId, item.pro_id, 0.0) }
        }

        override fun getItemCount() = rows.size
    }

    companion object {
        fun newInstance() = ReplacementsBottomSheetFragment()
    }
}
