/*
 * Shows the products of one order in a swipeable list and lets the user edit them when the order's
 * state allows it. onCreate reads the order from the intent, copies its store fields into a Store,
 * loads the items from local storage through OrderUtils, then sets up the views before building
 * the adapter. The list is reloaded from storage on every resume, on a local OrderEditedEvent, and
 * after a server reload comes back through OrderDetailsViewModel. Swipe actions arrive as
 * SendEditOrderForSwipeAction and go to the product view model with the full item list. The
 * activity stays registered on the default EventBus from onCreate until onDestroy.
 */
package com.norlaria.nanamarket.order

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import cart.CartItem
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.brand.component.DarkGeneralIcon
import com.norlaria.nanamarket.brand.component.DarkNavigationGeneralText
import com.norlaria.nanamarket.order.model.OrderProductsResponse
import com.norlaria.nanamarket.product.viewmodel.ProductDetailsMainViewModel
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import dagger.hilt.android.AndroidEntryPoint
import orders.OrderUtils
import r8.ActivityViewAllProductsOrderBinding
import events.OrderChangedEvent
import events.OrderEditedEvent
import events.SendEditOrderForSwipeAction
import com.norlaria.nanamarket.R.id as LayoutIds
import logging.Logger
import navigation.openAddProductScreen
import sv.ApiResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import swipe.SwipeMode
import tracking.Screen

@AndroidEntryPoint(AppCompatActivity::class)
class ViewAllOrderProductsActivity : Hilt_ViewAllOrderProductsActivity() {

    lateinit var binding: ActivityViewAllProductsOrderBinding
    private var adapter: OrderProductsAdapter? = null
    private var items: ArrayList<CartItem> = ArrayList()
    private var allItems: ArrayList<CartItem> = ArrayList()
    private var store: Store = Store()
    private var showEditButton: Boolean = false
    /**
     * Keeps this empty EditOrder when the intent carries no "SHARED_ORDERS" extra, so later code
     * can read its fields without a null check.
     */
    private var order: EditOrder = EditOrder()
    private val productViewModel: ProductDetailsMainViewModel by viewModels()
    private val orderDetailsViewModel: OrderDetailsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)
        // The layout must be set before any findViewById call below, or those calls find nothing.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_view_all_products_order)
        EventBus.getDefault().register(this)

        binding.setViewModel(productViewModel)

        //region values init
        intent.getParcelableExtra<EditOrder>("SHARED_ORDERS")?.let { orderParcel ->
            order = orderParcel
        }
        // The adapter gets this Store instead of the order, so the store fields it needs are
        // copied from the order here.
        store.setStoreId(order.storeId)
        store.setLongitude(order.longitude)
        store.setLatitude(order.latitude)
        store.setMixpanel_store_name(order.storeName)
        store.setActivate_replacement_in_shopping(order.activateReplacementInShopping)
        store.setCurrency(order.currency)
        items = OrderUtils.getAllListItems(order.localOrderId, order.storeId)
        // allItems = items makes both names point to the same ArrayList object, not a copy, so a
        // change to one shows in the other.
        allItems = items
        // The count label is the size plus the localized word, for example 3 items gives "3 "
        // followed by the item string.
        findViewById<TextView>(LayoutIds.itemsCountText).text = items.size.toString() + " " + getString(R.string.item)
        //endregion

        setupListeners()
        // Must run before setupRecyclerView, because it sets showEditButton, which the adapter
        // reads when it is built.
        updateTitleAndButtons()
        hideKeyboard()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.setNestedScrollingEnabled(false)

        adapter = OrderProductsAdapter(this, order, showEditButton, store)
        adapter!!.setItems(items)
        binding.recyclerView.adapter = adapter
        adapter!!.setMode(SwipeMode.Single)
    }

    private fun updateTitleAndButtons() {
        var orderStatus = order.status
        // Collapses the raw status into a few cases before deciding. For example, status 9 with
        // canEdit 1 becomes 4 and gives the view-only screen. Status 9 with canEdit 0 becomes -1
        // and shows editing unless editLocked is 1. Status 3 with canEdit 0 stays 3 and is
        // view-only.
        if (order.status == 8 || order.status == 10) {
            orderStatus = 0
        }
        if (order.status == 4 || order.status == 9) {
            orderStatus = 4
        }
        if (order.canEdit == 0 && order.status != 3) {
            orderStatus = -1
        }
        if ((orderStatus == -1 || orderStatus == 0) && order.editLocked != 1) {
            showEditButton = true
            findViewById<RelativeLayout>(LayoutIds.editOptionsLayout).visibility =
                View.VISIBLE
            findViewById<DarkNavigationGeneralText>(LayoutIds.titleText).text =
                getString(R.string.edit_products_items)
        } else {
            findViewById<RelativeLayout>(LayoutIds.editOptionsLayout).visibility = View.GONE
            findViewById<DarkNavigationGeneralText>(LayoutIds.titleText).text =
                getString(R.string.view_order_item)
        }
    }

    private fun setupListeners() {
        // This default title is overwritten by updateTitleAndButtons when editing is allowed, so
        // the two calls must stay in that order.
        findViewById<DarkNavigationGeneralText>(LayoutIds.titleText).text =
            getString(R.string.view_order_item) // top title
        findViewById<RelativeLayout>(LayoutIds.loadingLayout).visibility = View.GONE
        findViewById<TextView>(LayoutIds.orderNumberText).text = order.orderNumber // order number

        findViewById<DarkGeneralIcon>(LayoutIds.backButton).setOnClickListener(::onBackClick) // back button
        findViewById<Button>(LayoutIds.addProductButton).setOnClickListener(::onAddProductClick)

        // Server results requested by loadOrder in onLoadOrderDataEvent come back here.
        orderDetailsViewModel.getOrderResult().observe(this, ::onOrderLoaded)
        productViewModel.errorMessage.observe(this, ::showToast)
    }

    private fun showToast(message: String?) {
        message?.let { msg ->
            if (msg.isNotEmpty()) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun onOrderLoaded(response: ApiResponse<OrderProductsResponse>) {
        // Only a JSONException is caught and printed. It can come from building or saving the
        // products array, and in that case the list and count are not refreshed.
        try {
            findViewById<RelativeLayout>(LayoutIds.loadingLayout).visibility = View.GONE

            if (response.success!!) {
                val orders = response.body?.orders

                // A missing or empty orders list leaves the screen unchanged. Only the first order
                // in the response is used.
                if (!orders.isNullOrEmpty()) {
                    val newOrder = orders[0]
                    OrderUtils.saveOrder(newOrder)
                    OrderUtils.saveOrderProducts(
                        newOrder,
                        JSONArray(GsonInstrumentation.toJson(Gson(), newOrder.products))
                    )

                    // The order is re-read from storage after saving, so localOrderId is available
                    // for the item query. The two latest fields are then copied from the response
                    // onto that stored copy.
                    order = OrderUtils.getOrderFromDataBase(newOrder.orderId)
                    order!!.latestStatus = newOrder.latestStatus
                    order!!.latestUpdate = newOrder.latestUpdate

                    items = OrderUtils.getAllListItems(order!!.localOrderId, order!!.storeId)
                    allItems = items
                    Logger.log("Event LoadOrderDataEvent " + items.size)
                    // The adapter is built at the end of onCreate, and LiveData only delivers once
                    // the activity is started, so it is set by the time this runs.
                    adapter!!.setItems(items)

                    findViewById<TextView>(LayoutIds.itemsCountText).text =
                        items.size.toString() + " " + getString(R.string.item)

                    // Lets other subscribers know the stored order was replaced.
                    EventBus.getDefault().post(OrderChangedEvent())
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        Logger.log("true")
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        Glide.get(this).clearMemory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadOrderDataEvent(loadOrderDataEvent: OrderEditedEvent) {
        Logger.log("Event LoadOrderDataEvent")
        if (order != null && adapter != null) {
            // A non-local edit triggers a server fetch, and its result is handled in
            // onOrderLoaded. A local edit re-reads storage right away and hides the loading layout
            // itself.
            if (!loadOrderDataEvent.isLocal)
                orderDetailsViewModel.loadOrder(order!!.orderId)
            else {
                items = OrderUtils.getAllListItems(order!!.localOrderId, order!!.storeId)
                allItems = items
                Logger.log("Event LoadOrderDataEvent " + items.size)
                adapter!!.setItems(items)
                findViewById<RelativeLayout>(LayoutIds.loadingLayout).visibility = View.GONE
                findViewById<TextView>(LayoutIds.itemsCountText).text =
                    items.size.toString() + " " + getString(R.string.item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Sets the transition used while this screen leaves the foreground, slide_in_from_top
        // paired with stay.
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top)
    }

    override fun onResume() {
        // Re-reads storage on every resume, so changes saved while another screen was in front are
        // shown. This includes the first resume right after onCreate.
        if (order != null && adapter != null) {
            items = OrderUtils.getAllListItems(order!!.localOrderId, order!!.storeId)
            allItems = items
            Logger.log("Event onResume " + items.size)
            adapter!!.setItems(items)
            findViewById<TextView>(LayoutIds.itemsCountText).text = items.size.toString() + " " + getString(R.string.item)
        }
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEditOrderForSwipeAction(sendEditOrderForSwipeAction: SendEditOrderForSwipeAction) {
        Logger.log("Event SendEditOrderForSwipeAction")
        if (order != null) {
            // editInProgress is set before the save starts. The whole allItems list is passed
            // along with the swipe action.
            productViewModel.editInProgress.value = true
            productViewModel.saveOrderChanges(order, order.localOrderId, order.storeId, allItems, sendEditOrderForSwipeAction.action)
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onAddProductClick(view: View) {
        // Opens the add-product screen for this order with the EDIT_ORDER source, and the bottom
        // slide-in animation follows.
        openAddProductScreen(order = order, source = Screen.Source.EDIT_ORDER.value)
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
