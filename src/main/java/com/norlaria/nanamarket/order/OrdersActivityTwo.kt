/*
 * Shows the user's orders in an expandable list, with an in-progress section placed before a done
 * section. onCreate binds the views and calls loadOrders, which asks OrdersViewModel for all
 * orders. handleOrdersLoaded passes the groups to populateOrders, which splits orders by status,
 * builds the sections and a new adapter, and switches between the list, empty and offline views.
 * EventBus subscribers registered in onCreate reload the list, swap single orders, update unseen
 * chat counts or start a freelancer retry. The companion's handlerMap and runnableMap hold per-row
 * handlers keyed by adapter position, and scrolling, reloads, onStop and onResume prune, clear,
 * cancel or rerun them.
 */
package com.norlaria.nanamarket.order

import events.OrderRefreshDataEvent
import events.OrderReplaceEvent
import events.ReloadAllOrdersEvent
import events.SendDeleteOrderEvent
import events.LoadOrderDataEvent
import events.UpdateCountEvent
import events.ChangeTimeForOrderEvent
import events.UpdateUserChatUnSeenNumberEvent
import events.FinishOrdersActivityEvent
import events.TryFindFreelancerEvent
import orders.OrderUtils
import com.norlaria.nanamarket.constructor.GroupOrders as OrderSection
import utils.ActivationKeys
import utils.AppStateUtils
import logging.Logger
import analytics.AddressAnalytics
import decoration.SpacingItemDecoration
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.order.model.OrderConstantMap
import com.norlaria.nanamarket.order.model.OrderDateComparator
import com.norlaria.nanamarket.order.model.OrderGroup
import com.norlaria.nanamarket.order.model.OrdersListResponse
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsActivity
import com.google.firebase.database.FirebaseDatabase
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import custom.ui.components.CButton
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import sa.pellario.home.presentation.HomeActivity
import java.util.ArrayList
import java.util.Collections

/**
 * Hilt injects into this activity through the generated Hilt_OrdersActivityTwo base, which extends
 * AppCompatActivity; the activity also acts as its own swipe-to-refresh listener.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class OrdersActivityTwo : Hilt_OrdersActivityTwo(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * ViewModelLazy creates OrdersViewModel on the first read, using the given store, factory and
     * extras producers; later reads return the same instance.
     */
    private val viewModelLazy : Lazy<OrdersViewModel> =
        ViewModelLazy(
            viewModelClass = OrdersViewModel::class,
            storeProducer = ViewModelStoreProvider(this),
            factoryProducer = DefaultViewModelFactoryProvider(this),
            extrasProducer = CreationExtrasProvider(
                null,
                this
            )
        )
    /**
     * Starts empty and takes the launching intent's action when populateOrders runs; it is passed
     * with !! as the label for section analytics.
     */
    var action: String? = ""
    private val logTag = OrdersActivityTwo::class.java.simpleName
    /**
     * Created in onCreate from the selected country's database URL and handed to OrderConstantMap
     * for every in-progress order, so it must be set before populateOrders runs.
     */
    lateinit var firebaseDatabase: FirebaseDatabase
    lateinit var activity: OrdersActivityTwo
    lateinit var emptyView : RelativeLayout
    lateinit var ordersNotEmptyView: LinearLayout
    lateinit var toolbar: Toolbar
    lateinit var toolbarBackImageView: ImageView
    lateinit var toolbarBackTitleView: TextView
    lateinit var  progressBar : RelativeLayout
    lateinit var noNetView : LinearLayout
    lateinit var retryButton : CButton
    private var searchText = ""
    /**
     * True while a load is in flight; onScrolled keeps pull-to-refresh disabled while it is set.
     */
    var loading = false
    lateinit var toolbarTextView: TextView
    /**
     * Blocking dialog shown during a freelancer retry; each showProgressDialog call replaces it.
     */
    private var progressDialog: ProgressDialog? = null

    lateinit var ordersRecyclerView: RecyclerView
    private var rowItems: ArrayList<Any>? = null
    var layoutManager : LinearLayoutManager? = null
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var ordersAdapter: OrdersRecyclerAdapter? = null
    /**
     * Rebuilt on each populateOrders with zero, one or two sections, in-progress first;
     * findOrderPosition and updateUnseenCount rely on that order.
     */
    private var sectionList: ArrayList<OrderSection>? = null
    /**
     * Orders whose status is neither 2 nor 3, sorted with OrderDateComparator; event handlers
     * replace entries in place.
     */
    var incompleteOrderList: ArrayList<Orders>? = null
    /**
     * Orders with status 2 or 3, sorted the same way and shown in the last section.
     */
    var doneOrderList: ArrayList<Orders>? = null

    // Adapter position of the order with the given id, counting the section headers; -1 if not found
    private fun findOrderPosition(orderId: String): Int {
        var index = -1

        if (sectionList != null
            && sectionList!!.size > 0
        )
            for (i in sectionList!!.indices) {
                if (sectionList!![i].items != null
                    && sectionList!![i].items.size > 0
                ) {
                    for (index2 in sectionList!![i].items.indices) {
                        if (sectionList!![i].items[index2] != null) {
                            val currentShipmentId =
                                (sectionList!![i].items[index2] as Orders?)?.orderId
                            // Matching ignores case and skips blank ids; the first match across
                            // the sections wins.
                            if (currentShipmentId != null && !currentShipmentId.isBlank()
                                && (sectionList!![i].items[index2] as Orders?)?.orderId.equals(
                                    orderId,
                                    true
                                )
                            ) {
                                var temp = 0
                                // In the first section the header takes position 0, so item index2
                                // sits at index2 + 1. For a later section, the formula adds the
                                // first section's item count plus two headers: with 3 in-progress
                                // orders, done item 1 maps to 3 + 1 + 2 = 6.
                                if (i == 0) {
                                    temp = i + index2 + 1
                                } else {
                                    temp = sectionList!![0].items.size + index2 + 2
                                }
                                index = temp
                                return index
                            }
                        }
                    }
                }
            }
        return index
    }

    private fun showProgressDialog() {
        // The dialog is indeterminate, and making it non-cancelable means only hideProgressDialog
        // closes it while the request runs.
        progressDialog = ProgressDialog.show(
            this, "",
            resources.getString(R.string.waitlabel), true
        )
        if (progressDialog != null) {
            progressDialog!!.setCancelable(false)
        }
    }






    /**
     * Asks the view model to retry finding a freelancer for one order. On success it copies the
     * new search fields into the order and redraws its row; position is the adapter position
     * carried by the event.
     */
    private fun findFreelancerForOrder(
        orderModel: Orders,
        position: Int
    ) {
        closeContextMenu()
        showProgressDialog()
        // Observers from an earlier call are removed first, so each retry has one pair of
        // observers attached.
        ordersViewModel.retryResult.removeObservers(this)
        ordersViewModel.retryError.removeObservers(this)
        // LiveData hands its current value to a new observer at once. Keeping the old values lets
        // the callbacks below skip that stale delivery by identity and react only to the new
        // result.
        val previousResult = ordersViewModel.retryResult.value
        val previousRetryError = ordersViewModel.retryError.value
        ordersViewModel.retryFindFreelancer(orderModel.orderId)
        ordersViewModel.retryResult.observe(this) { findFreelancerResponse ->
            if (previousResult != null && findFreelancerResponse === previousResult) return@observe
            hideProgressDialog(false)
            if (findFreelancerResponse != null) {
                // Fields missing from the response fall back to 0.
                orderModel.searchStartTime = findFreelancerResponse.searchStartTime ?: 0L
                orderModel.searchAttempts = findFreelancerResponse.searchAttempts ?: 0
                orderModel.searchStatus = findFreelancerResponse.searchStatus ?: 0
                if (ordersAdapter != null) {
                    ordersAdapter!!.notifyItemChanged(position)
                    if (incompleteOrderList!!.contains(orderModel)) {
                        incompleteOrderList!![incompleteOrderList!!.indexOf(orderModel)] = orderModel
                        // The per-row handler and runnable maps are emptied before the full
                        // rebind, as on the other refresh paths.
                        handlerMap!!.clear()
                        runnableMap!!.clear()
                        ordersAdapter!!.notifyItemChanged(incompleteOrderList!!.indexOf((orderModel)))
                        ordersAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
        ordersViewModel.retryError.observe(this) { throwable ->
            if (previousRetryError != null && throwable === previousRetryError) return@observe
            Logger.log(throwable.toString())
            // On failure the dialog is dismissed and the try-again toast appears.
            hideProgressDialog(true)
        }

    }


    /**
     * Dismisses the progress dialog if it is showing; tryAgain adds a long try-again toast, which
     * the failure path uses.
     */
    fun hideProgressDialog(tryAgain : Boolean) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        if (tryAgain)
            Toast.makeText(this,resources.getString(R.string.try_again),Toast.LENGTH_LONG).show()

    }








    /**
     * Puts the screen into its loading state and requests all orders. Results go to
     * handleOrdersLoaded, and failures switch to the offline view with a retry button.
     */
    fun loadOrders(showProgress: Boolean) {

        progressBar.visibility = View.VISIBLE
        noNetView.visibility = View.GONE
        ordersNotEmptyView.visibility = View.VISIBLE
        // Stays true until a result or an error arrives, keeping pull-to-refresh disabled in
        // onScrolled.
        loading = true

        // Same pattern as findFreelancerForOrder: old observers are detached and the current
        // values remembered, so a repeat call does not act on the previous response again.
        ordersViewModel.orders.removeObservers(this)
        ordersViewModel.errorLoadData.removeObservers(this)
        val previousOrders = ordersViewModel.orders.value
        val previousLoadError = ordersViewModel.errorLoadData.value
        ordersViewModel.getAllOrders()

        ordersViewModel.orders.observe(this) { orders ->
            if (previousOrders != null && orders === previousOrders) return@observe
            handleOrdersLoaded(orders)
        }

        ordersViewModel.errorLoadData.observe(this){throwable ->
            if (previousLoadError != null && throwable === previousLoadError) return@observe
            // An error clears the loading flag and the refresh indicator, then shows the offline
            // view in place of the list.
            loading = false
            swipeRefreshLayout.isRefreshing = false
            noNetView.visibility = View.VISIBLE
            ordersNotEmptyView.visibility = View.GONE
            progressBar.visibility = View.INVISIBLE
            // Each error replaces the retry listener. A tap shows the spinner and calls loadOrders
            // again after 1000 ms, on a Handler bound to the main thread's looper.
            retryButton.setOnClickListener {
                noNetView.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
                Handler().postDelayed(
                    {
                        loadOrders(true)
                    },
                    1000
                )
            }
        }

    }
    /**
     * An empty response rebuilds the list with no sections, which shows the empty view, and stops
     * the spinner and the refresh indicator.
     */
    private fun handleOrdersLoaded(orders: OrdersListResponse) {
        loading = false
        if (orders.orderGroups.isNotEmpty()) {
            swipeRefreshLayout.isRefreshing=false
            // Per-row handlers and runnables kept for the previous adapter are dropped before the
            // list is rebuilt.
            handlerMap!!.clear();
            runnableMap!!.clear();
            orders.orderGroups?.let { populateOrders(it) }
            progressBar.visibility = View.GONE;
            swipeRefreshLayout.isRefreshing = false;
        } else {
            swipeRefreshLayout.isRefreshing = false;
            handlerMap!!.clear();
            runnableMap!!.clear();
            orders.orderGroups?.let { populateOrders(it) }
            progressBar.visibility = View.GONE;
        }
    }

    /**
     * Rebuilds all list state from the groups. It re-saves every order through OrderUtils, splits
     * the orders by status and sorts both lists, then creates the sections and a fresh adapter.
     * Finally it picks the section to expand and sets the empty, list and offline views.
     */
    @Throws(JSONException::class)
    private fun populateOrders(orderGroups:List<OrderGroup>) {
        OrderUtils.clearOrders()
        rowItems!!.clear()
        // New list objects are made on every call, so references to the old lists do not see later
        // updates.
        incompleteOrderList = ArrayList<Orders>()
        doneOrderList = ArrayList<Orders>()
        incompleteOrderList!!.clear()
        doneOrderList!!.clear()
        var activeSection : OrderSection? = null;
        var doneSection : OrderSection? = null;

        for (i in orderGroups.indices) {
            for (x in orderGroups[i].orders.indices) {
                val orderModel = orderGroups[i].orders[x]
                OrderUtils.saveOrder(orderModel)
                // Status 2 or 3 goes to done; every other status, including any unrecognized
                // value, counts as in progress.
                if (orderModel.status == 2 || orderModel.status == 3) {
                    doneOrderList!!.add(orderModel)
                } else {
                    // Status 4 orders also go through getFireBaseValueReplacement before the
                    // status check that every in-progress order receives; both calls get this
                    // activity and firebaseDatabase.
                    if (orderModel.status == 4) {
                        OrderConstantMap.getFireBaseValueReplacement(
                            orderModel,
                            this, firebaseDatabase
                        )
                    }
                    OrderConstantMap.checkOrderStatusValueFirebaseRealTimeDatabase(
                        orderModel,
                        this,firebaseDatabase )
                    incompleteOrderList!!.add(orderModel)
                }
            }
        }
        Collections.sort(
            incompleteOrderList,
            OrderDateComparator()
        )
        sectionList = ArrayList<OrderSection>()
        // A section is added only for a non-empty list, so sectionList holds none, one or two
        // entries, and the in-progress section comes first whenever it exists.
        if (incompleteOrderList!!.size > 0) {
            val section = OrderSection(
                getString(R.string.orders_under_work),
                incompleteOrderList!!, true
            )
            sectionList!!.add(section)
            activeSection = section
        }
        Collections.sort(
            doneOrderList,
            OrderDateComparator()
        );
        if (doneOrderList!!.size > 0) {
            val section = OrderSection(
                getString(R.string.orders_done),
                doneOrderList!!, false
            );
            sectionList!!.add(section);
            doneSection = section;
        }
        // The adapter gets the selected country's database URL, or a fixed default when no country
        // or URL is available.
        var url = ordersViewModel.getCurrentSelectCountry()?.firebaseDatabaseUrl
        if (url == null) url = "https://your-project-id.firebaseio.com/";
        // A new adapter replaces the old one on every load, and the expand step below runs against
        // it.
        ordersAdapter = OrdersRecyclerAdapter(
            sectionList,
            this, url
        );
        ordersRecyclerView.adapter = ordersAdapter;
        if (intent.action != null) {
            action = intent.action
        }
        // Expand the in-progress section, or the done section when there is nothing to expand before it
        if (activeSection != null && !ordersAdapter!!.isGroupExpanded(activeSection)) {
            val analytics: AddressAnalytics =
                AddressAnalytics.getInstance()
            analytics.logOrdersSection("Inprogress", action!!)
            ordersAdapter!!.toggleGroup(activeSection)
        } else if (doneSection != null && !ordersAdapter!!.isGroupExpanded(doneSection)) {
            ordersAdapter!!.toggleGroup(doneSection)
            val analytics: AddressAnalytics =
                AddressAnalytics.getInstance()
            analytics.logOrdersSection("Past", action!!)
        }
        // Every expansion logs "Past" and scrolls to at most the third done row. With 5
        // in-progress and 10 done orders, the target is 5 + 1 + 3 = 9, the third done order after
        // two headers and five rows.
        ordersAdapter!!.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener{
            override fun onGroupExpanded(group: ExpandableGroup<*>) {
                val analytics: AddressAnalytics =
                    AddressAnalytics.getInstance()
                analytics.logOrdersSection("Past", action!!)
                if (doneOrderList!!.size > 3) ordersRecyclerView.scrollToPosition(
                    incompleteOrderList!!.size + 1 + 3
                ) else ordersRecyclerView.scrollToPosition(
                    incompleteOrderList!!.size + 1 + doneOrderList!!.size
                )
            }

            override fun onGroupCollapsed(group: ExpandableGroup<*>) {
            }

        })
        // Posted after each rebuild so subscribers can refresh their counts.
        EventBus.getDefault().post(
            UpdateCountEvent("update_count")
        )
        // With no sections the empty view takes the list's place; the offline view is hidden
        // either way.
        if (sectionList!!.size > 0) {
            emptyView.visibility = View.GONE;
            ordersNotEmptyView.visibility = View.VISIBLE;
            noNetView.visibility = View.GONE;
        } else {
            emptyView.visibility = View.VISIBLE;
            ordersNotEmptyView.visibility = View.GONE;
            noNetView.visibility = View.GONE;
        }
        progressBar.visibility = View.GONE;
    }



    /**
     * When this activity is the only one in its task, back opens HomeActivity in a new task and
     * finishes, instead of leaving the app.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            val homeIntent = Intent(this, HomeActivity::class.java)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(homeIntent)
            finish()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Forwards the event's three values as extras to TimeSlotsActivity, which slides in from the
     * bottom while this screen stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTimeForOrderEventEvent(orderEvent: ChangeTimeForOrderEvent) {
        val intent = Intent(this, TimeSlotsActivity::class.java)
        intent.putExtra(
            ActivationKeys.EXTRA_FIRST,
            orderEvent.first
        )
        intent.putExtra(
            ActivationKeys.EXTRA_SECOND,
            orderEvent.second
        )
        intent.putExtra(
            ActivationKeys.EXTRA_THIRD,
            orderEvent.third
        )
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
    }

    /**
     * Order matters here: views must be bound before loadOrders changes their visibility, and
     * firebaseDatabase must exist before the first populateOrders.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.setCurrentActivity(this)
        setContentView(R.layout.activity_orders_four)
        // cachedValue is a companion field shared by all instances and is reset on each creation.
        cachedValue = ""
        // Registered here and unregistered only in onDestroy, so events keep reaching this screen
        // while it is stopped.
        EventBus.getDefault().register(this)
        // ordersViewModel is declared near the end of the class, but viewModelLazy is initialized
        // with the instance, so the view model can already be read here.
        var url = ordersViewModel.getCurrentSelectCountry()?.firebaseDatabaseUrl
        if (url == null) url = "https://your-project-id.firebaseio.com/"
        firebaseDatabase = FirebaseDatabase.getInstance(url)

        // AppStateUtils is initialized only if that has not happened yet.
        if (!AppStateUtils.isInitialized()) {
            AppStateUtils.initialize()
        }
        activity = this;
        toolbar = findViewById(R.id.toolbar)

        val bar = findViewById<LinearLayout>(R.id.bar_view)
        toolbarTextView = findViewById(R.id.action_bar_back_title)
        val toolbarFilterImageView = findViewById<ImageView>(R.id.action_bar_filter_icon)
        toolbarTextView.text = getString(R.string.my_order)
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener(this)

        ordersRecyclerView = findViewById(R.id.orders_recyclerView)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbarBackTitleView = (toolbar.findViewById<View>(R.id.action_bar_back_title) as TextView)
        toolbarBackImageView = (toolbar.findViewById<View>(R.id.action_bar_back_icon) as ImageView)
        toolbarBackImageView.setOnClickListener {
            onBackPressed()
        }
        progressBar = findViewById(R.id.loading_items_layout)
        emptyView = findViewById(R.id.cartEmpty)
        noNetView = findViewById(R.id.nointent)
        retryButton = findViewById(R.id.ic__core_button_retry)
        progressBar.visibility = View.VISIBLE
        layoutManager= LinearLayoutManager(this)
        ordersRecyclerView.layoutManager = layoutManager
        ordersRecyclerView.addItemDecoration(SpacingItemDecoration(this, itemSpacing));
        ordersRecyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The window keeps two rows on each side of what is visible: with rows 5 to 9 on
                // screen, keys 3 to 11 are kept. When the first visible row is 0 or 1, the window
                // starts at 0.
                var startPosition = if(layoutManager!!.findFirstVisibleItemPosition()>1){
                    layoutManager!!.findFirstVisibleItemPosition() -2
                } else{
                    0
                }
                var endPosition = layoutManager!!.findLastVisibleItemPosition() + 2
                var size = layoutManager!!.itemCount

                // Stop the callbacks of rows that are no longer near the visible range
                handlerMap!!.keys.toList().forEach {key ->
                    if (key != null && (key < startPosition || key > endPosition)) {

                        // The keys are iterated over a copy, so removing entries here does not
                        // disturb the loop.
                        if (handlerMap!!.containsKey(key)) {

                            // The runnable's pending posts are removed from its handler before
                            // both map entries are dropped.
                            handlerMap!![key]!!.removeCallbacks(runnableMap!![key]!!)
                            runnableMap!!.remove(key)
                            handlerMap!!.remove(key)
                        }

                    }
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pull-to-refresh works only with the first row visible and no load running.
                var enable = layoutManager!!.findFirstVisibleItemPosition() == 0 && !loading
                swipeRefreshLayout.isEnabled = enable



            }
        })
        rowItems = ArrayList()

        // The maps are companion fields, so a new activity instance replaces those left by a
        // previous one. They must exist before any scroll or event uses them, since every access
        // goes through !!.
        handlerMap =  ArrayMap<Int, Handler>()
        handlerMap!!.clear()
        runnableMap =  ArrayMap<Int, Runnable>()
        runnableMap!!.clear()
        ordersNotEmptyView = findViewById(R.id.orders_not_empty)

        loadOrders(false)
    }


    /**
     * Passes this activity to OrderConstantMap.removeListeners, matching the activity that
     * populateOrders gives it for each in-progress order.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        OrderConstantMap.removeListeners(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadOrderDataEvent(loadOrderDataEvent: LoadOrderDataEvent) {
        Logger.log("onLoadOrderDataEvent() called with: loadOrderDataEvent = [" + loadOrderDataEvent.orderId + "], From Class [" + loadOrderDataEvent.fromClass + "]")
        progressBar.visibility = View.VISIBLE;
        loadOrders(true)
    }

    override fun onPause() {
        super.onPause()
            Logger.log("Enter onPause")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshOrdersDataEvent(mRefreshOrdersData: OrderReplaceEvent) {
            if(ordersAdapter!=null){
                val orderIndex=mRefreshOrdersData.order
                Logger.log("replaceOrder > contains > index"+incompleteOrderList!!.indexOf(orderIndex))
                if(incompleteOrderList!!.contains(orderIndex)){
                    incompleteOrderList!![incompleteOrderList!!.indexOf(orderIndex)] = orderIndex
                    handlerMap!!.clear()
                    runnableMap!!.clear()
                    ordersAdapter!!.notifyItemChanged(incompleteOrderList!!.indexOf(orderIndex))
                    ordersAdapter!!.notifyDataSetChanged()
                }
            }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshOrdersDataEvent(mRefreshOrdersData: OrderRefreshDataEvent) {
            if(ordersAdapter!=null){
                val orderIndex=mRefreshOrdersData.order
                Logger.log("replaceOrder > contains > index"+incompleteOrderList!!.indexOf(orderIndex))
                if(incompleteOrderList!!.contains(orderIndex)){
                    incompleteOrderList!![incompleteOrderList!!.indexOf(orderIndex)] = orderIndex
                    handlerMap!!.clear()
                    runnableMap!!.clear()
                    ordersAdapter!!.notifyItemChanged(incompleteOrderList!!.indexOf(orderIndex))
                    ordersAdapter!!.notifyDataSetChanged()
                }
            }

    }




    /**
     * Removes each stored row's pending runnable from its handler; every key in runnableMap needs
     * a matching entry in handlerMap, or the !! fails.
     */
    private fun cancelAllCallbacks() {

        for (i in 0 until runnableMap!!.size) {
            val key = runnableMap!!.keyAt(i)
            cancelCallback(key)
        }

    }
    /**
     * Runs each stored runnable at once on the calling thread, using the same keys.
     */
    private fun runAllCallbacks() {

        for (i in 0 until runnableMap!!.size) {
            val key = runnableMap!!.keyAt(i)
            runCallback(key)
        }

    }

    private fun runCallback(position: Int) {
        runnableMap!![position]!!.run()

    }
    private fun cancelCallback(position: Int) {
        handlerMap!![position]!!.removeCallbacks(runnableMap!![position]!!)

    }

    override fun onResume() {
        super.onResume()

        // Restarts the rows' runnables that onStop cancelled.
        runAllCallbacks()
    }

    override fun onStop() {
        // Pending row callbacks are removed before the screen stops; onResume starts them again.
        cancelAllCallbacks()
        super.onStop()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserChatUnSeenNumberEvent(event: UpdateUserChatUnSeenNumberEvent) {
            Logger.debug("UpdateUserChatUnSeenNumberEventtrue");
            updateUnseenCount(event.orderId);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadAllOrderData(mReloadAllOrdersEvent: ReloadAllOrdersEvent?) {
            Logger.debug("true")
            progressBar.visibility = View.VISIBLE
            progressBar.bringToFront()
            loadOrders(true)

    }
    /**
     * Finds the adapter position once, then searches the in-progress list before the done list to
     * learn which row type holds the order. Nothing is updated when that row is not currently
     * bound.
     */
    private fun updateUnseenCount(orderId:String){
        val orderPosition=findOrderPosition(orderId)
        Logger.log("updateOrderIdChatUnSeenCount: orderPosition > $orderPosition")
        if(incompleteOrderList!=null&&incompleteOrderList!!.size>0){
            Logger.log("updateOrderIdChatUnSeenCount: Enter incompleteOrderList");
            for(position in incompleteOrderList!!.indices){
                if(incompleteOrderList!![position]!=null){
                    val currentScenarioId = incompleteOrderList!![position].orderId
                    if (currentScenarioId != null && !currentScenarioId.isBlank() && incompleteOrderList!![position].orderId.equals(
                            orderId,
                            true
                        )
                    ) {
                        // as? yields null when no holder is bound at that position or it is
                        // another row type, so rows off screen are skipped.
                        val ordersIncompleteViewHolder = ordersRecyclerView.findViewHolderForAdapterPosition(
                            orderPosition
                        ) as? OrdersRecyclerAdapter.ActiveOrderViewHolder
                        if(ordersIncompleteViewHolder!=null) {
                            ordersAdapter!!.updateActiveUnseenCount(
                                ordersIncompleteViewHolder, orderId
                            )
                        }
                        // The done list is not searched once the order is found in progress.
                        return;
                    }
                }
            }

        }
        if(doneOrderList !=null&& doneOrderList!!.size>0){
            Logger.log("updateOrderIdChatUnSeenCount: Enter doneOrderLisr");
            for(position in doneOrderList!!.indices){
                if(doneOrderList!![position]!=null){
                    val currentScenarioId = doneOrderList!![position].orderId
                    if (currentScenarioId != null && !currentScenarioId.isBlank() && doneOrderList!![position].orderId.equals(
                            orderId,
                            true
                        )
                    ) {

                        val ordersInCompleteViewHolder = ordersRecyclerView.findViewHolderForAdapterPosition(
                            orderPosition
                        ) as OrdersRecyclerAdapter.InactiveOrderViewHolder?
                        Logger.log("updateOrderIdChatUnSeenCount: inActiveOrderHolder > "+ (ordersInCompleteViewHolder == null))
                        if(ordersInCompleteViewHolder!=null) {
                            // The done section is read as the last adapter group.
                            val inActiveGroup=ordersAdapter!!.groups.get(ordersAdapter!!.groups.size - 1)
                            ordersAdapter!!.updateInactiveUnseenCount(
                                ordersInCompleteViewHolder, orderId, inActiveGroup
                            )
                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * Any FinishOrdersActivityEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishOrdersActivityEvent(event: FinishOrdersActivityEvent?) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendDeleteOrderEvent(sendDeleteOrderEvent: SendDeleteOrderEvent) {
        // Only logs the event.
        Logger.log("onSendDeleteOrderEvent() called with: sendDeleteOrderEvent = [" + sendDeleteOrderEvent + "]")
    }

    /**
     * Retries the freelancer search for the event's order at the given row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTryFindFreelancerEvent(forOrderEvent: TryFindFreelancerEvent) {
        findFreelancerForOrder(forOrderEvent.order, forOrderEvent.position)
    }



    /**
     * Delegates to viewModelLazy, so the view model is created on the first read, which happens in
     * onCreate.
     */
    private val ordersViewModel by viewModelLazy
    /**
     * Pull-to-refresh reloads the whole list.
     */
    override fun onRefresh() {
        loadOrders(true)
    }

    companion object {
        private var cachedValue: String? = null
        /**
         * Builds the launch intent with a boolean "isDeeplink" extra.
         */
        fun createIntent(context:Context,isDeeplink:Boolean):Intent{
            return Intent(context, OrdersActivityTwo::class.java)
                .apply {
                this.putExtra( "isDeeplink",isDeeplink)
            }
        }
        @JvmField
        var isActivityVisible: Boolean = false
        @JvmField
        var runnableMap:ArrayMap<Int, Runnable>? = null
        @JvmField
        var handlerMap:ArrayMap<Int, Handler>? = null
        /**
         * Spacing value passed to SpacingItemDecoration in onCreate.
         */
        const val itemSpacing = 8
    }
}
