/*
 * Shows a help-center screen fed by MainUserViewModel. onCreate picks the Firebase database for
 * the selected country, reads the optional source extra, asks the view model to load cart data,
 * and attaches observers and the chat-button listener. The activity stays registered on the
 * default EventBus from onCreate to onDestroy. Each UpdateUserChatUnSeenNumberEvent refreshes the
 * unseen count of every held order and passes the list to the recycler adapter. Order clicks
 * arrive through OrderClickListener and open the order with the stored source.
 */
package com.norlaria.nanamarket_v2.presentation.helpcenter

import events.UpdateUserChatUnSeenNumberEvent
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import r8.ActivityHelpCenterBinding
import com.norlaria.nanamarket_v2.enities.Order
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.google.firebase.database.FirebaseDatabase
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import helpers.observeCartItems
import helpers.observeHelpErrors
import helpers.observeOrders
import helpers.openHelpChat
import helpers.openOrder
import helpers.updateUnseenNumber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AppCompatActivity::class)
class HelpCenterActivity : Hilt_HelpCenterActivity(), OrderClickListener {

    val viewModel: MainUserViewModel by viewModels()
    /**
     * The binding is lazy, so the layout is inflated and set as the content view only on the first
     * read of binding. setupListeners makes that read during onCreate.
     */
    val binding: ActivityHelpCenterBinding by lazy {
        DataBindingUtil.setContentView(this, R.layout.activity_help_center)
    }
    lateinit var remoteDataBase: FirebaseDatabase
    var orders: ArrayList<Order> = ArrayList()
    var originalOrders = ArrayList<Order>()
    private var source: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events stop reaching the activity once
        // it is destroyed.
        EventBus.getDefault().register(this)
        AppController.applyLocale(this)
        // Uses the fixed database URL when no country is selected or the selected country has no
        // URL.
        val countryUrl = viewModel.getCurrentSelectCountry()?.firebaseDatabaseUrl ?: "https://marketplace-db.example/"
        remoteDataBase = FirebaseDatabase.getInstance(countryUrl)
        source = intent?.getStringExtra("source")
        reloadData()
    }



    private fun reloadData() {
        viewModel.loadCartData()
        observeViewModelData()
        setupListeners()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new extras; source is read
        // again from the new intent.
        this.setIntent(intent)
        source = intent?.getStringExtra("source")
        // The observers attached in onCreate stay attached, so only the data reload and the button
        // listener are redone here.
        viewModel.loadCartData()
        setupListeners()
    }


    private fun observeViewModelData() {
        viewModel.orders.observe(this, observeOrders())
        viewModel.errorEvent.observe(this, observeHelpErrors())
        viewModel.cartItems.observe(this, observeCartItems())
    }

    /**
     * MAIN delivers the event on the UI thread, so the loop can touch the recycler adapter
     * directly. When orders is empty, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserChatUnSeenNumberEvent(updateUserChatUnSeenNumberEvent: UpdateUserChatUnSeenNumberEvent) {
        for (i in 0 until orders.size) {
            val order = orders[i]
            updateUnseenNumber(this@HelpCenterActivity, order, i)
            (binding.ordersRecycler.adapter as HelpOrderRecyclerAdapter).updateOrders(orders)
        }
    }

    // --- دوال الـ UI العامة ---

    private fun setupListeners() {
        binding.helpChatButton.setOnClickListener {
            onHelpClick(this, it)
        }
    }
    private fun onHelpClick(activity: HelpCenterActivity, view: View) {
        activity.openHelpChat()
    }



    /**
     * source is null when the activity was started without that extra.
     */
    override fun onOrderClick(order: Order) {
        openOrder(order,source)
    }
}
