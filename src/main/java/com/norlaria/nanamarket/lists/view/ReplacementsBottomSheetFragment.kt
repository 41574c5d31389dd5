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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.checkout.view.CheckoutOrderActivity
import com.norlaria.nanamarket.lists.data.CartsApi
import com.norlaria.nanamarket.lists.data.CartsRequest
import com.norlaria.nanamarket.lists.data.CartsResponse
import com.norlaria.nanamarket.lists.viewmodel.AllListViewModel
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import kotlinx.coroutines.launch
import storage.StoreDatabase

/** The user's carts, one for each store: their products priced by the backend, whose quantities change or go. */
class ReplacementsBottomSheetFragment : Fragment() {

    private val rows = ArrayList<Any>()
    private lateinit var list: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_carts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(R.id.carts_recycler)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = CartsAdapter()
        load()
        // Going on to checkout: the lists' view model prices the carts again and hands on a single store's cart
        val lists = ViewModelProvider(requireActivity())[AllListViewModel::class.java]
        view.findViewById<View>(R.id.checkout_button).setOnClickListener { lists.sendMultiCheckoutRequest() }
        lists.cartsLiveData.observe(viewLifecycleOwner) { carts -> if (!carts.isNullOrEmpty()) lists.handleStoreSelection() }
        // Carts of several stores: the user picks the one that goes on to checkout
        lists.cartsEvent.observe(viewLifecycleOwner) { carts ->
            AlertDialog.Builder(requireContext()).setTitle(R.string.go_to_checkout)
                .setItems(carts.map { it.store?.getName() }.toTypedArray()) { _, which -> lists.onStorePicked(carts[which].store?.storeId) }
                .show()
        }
        lists.activeStoreLiveData.observe(viewLifecycleOwner) { store -> CheckoutOrderActivity.start(requireContext(), store) }
        lists.storeLiveData.observe(viewLifecycleOwner) { store -> CheckoutOrderActivity.start(requireContext(), store) }
    }

    private fun load() {
        val request = CartsRequest(StoreDatabase.getCartStoreIds().map { storeId ->
            CartsRequest.Cart(storeId, StoreDatabase.getListItems(StoreDatabase.getActiveListId(storeId), storeId)
                .map { CartsRequest.Item(it.product_id, it.quantity) })
        })
        viewLifecycleOwner.lifecycleScope.launch {
            val carts = try {
                NetworkModule.provideRetrofit(requireContext(), GetStagingBaseUrlUseCase()).create(CartsApi::class.java).getCarts(request).carts
            } catch (e: Exception) {
                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                return@launch
            }
            rows.clear()
            carts.forEach { cart -> rows.add(cart); rows.addAll(cart.items.map { cart to it }) }
            list.adapter!!.notifyDataSetChanged()
            view?.findViewById<View>(R.id.empty_carts)?.visibility = if (carts.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun setQuantity(storeId: String, productId: String, quantity: Double) {
        StoreDatabase.setItemQuantity(StoreDatabase.openActiveList(storeId), productId, quantity)
        load()
    }

    private inner class CartsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int) = if (rows[position] is CartsResponse.Cart) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(if (viewType == 0) R.layout.item_cart_store else R.layout.item_cart_product, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            val row = rows[position]
            if (row is CartsResponse.Cart) {
                view.findViewById<TextView>(R.id.store_name).text = row.storeName
                view.findViewById<TextView>(R.id.cart_total).text = "%.2f %s".format(row.total, row.currency.orEmpty())
                return
            }
            val cart = (row as Pair<*, *>).first as CartsResponse.Cart
            val item = row.second as CartsResponse.Item
            view.findViewById<TextView>(R.id.product_title).text = item.title
            view.findViewById<TextView>(R.id.product_quantity).text = "%s × %.2f".format(item.quantity.toString().removeSuffix(".0"), item.price)
            view.findViewById<View>(R.id.plus_button).setOnClickListener { setQuantity(cart.storeId, item.productId, item.quantity + item.step) }
            view.findViewById<View>(R.id.minus_button).setOnClickListener { setQuantity(cart.storeId, item.productId, item.quantity - item.step) }
            view.findViewById<View>(R.id.remove_button).setOnClickListener { setQuantity(cart.storeId, item.productId, 0.0) }
        }

        override fun getItemCount() = rows.size
    }

    companion object {
        fun newInstance() = ReplacementsBottomSheetFragment()
    }
}
