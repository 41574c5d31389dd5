/*
 * Shows a confirmation screen for an order passed in as JSON and routes each exit control to that
 * order's details or to the orders list. onCreate applies the locale, inflates the bound layout,
 * parses the "order" extra with Gson and wires the buttons, which read that parsed order. A
 * lifecycle-scoped coroutine may then show a registration dialog and toggle a loader as the user
 * flow emits. Every exit starts another activity and finishes this one.
 */
package com.norlaria.nanamarket.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.checkout.model.SendOrderResponse
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivitySuccessOrderBinding
import dialog.CompleteRegistrationDialogFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import orders.OrderUtils
import com.norlaria.nanamarket.R.id as LayoutIds
import registration.CheckCompleteRegistrationUseCase
import user.GetUserFlowUseCase
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class SuccessOrderActivity : Hilt_SuccessOrderActivity() {
    lateinit var binding: ActivitySuccessOrderBinding
    lateinit var order: SendOrderResponse.Result

    /**
     * Cleared in onEach for each user-flow emission, and reset to true after the collect block's
     * check.
     */
    var canShowLoader : Boolean = true

    @Inject
    lateinit var getUserFlowUseCase : GetUserFlowUseCase

    @Inject
    lateinit var checkCompleteRegistrationUseCase : CheckCompleteRegistrationUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_success_order)
        order = Gson().fromJson(
            intent.getStringExtra("order"),
            SendOrderResponse.Result::class.java
        )
        binding.order = order
        // The details button and the close icon open details with isFromHome false; only the home
        // button passes true.
        findViewById<Button>(LayoutIds.orderDetailsButton).setOnClickListener { openOrderDetail(order.orderId, false) }
        findViewById<ImageView>(LayoutIds.closeImage).setOnClickListener { openOrderDetail(order.orderId, false) }
        findViewById<Button>(LayoutIds.homeButton).setOnClickListener { openOrderDetail(order.orderId, true) }

        checkForCompleteUserDetails()
    }

    private fun checkForCompleteUserDetails() {
        // lifecycleScope cancels this coroutine, including the open-ended flow collection below,
        // when the activity is destroyed.
        lifecycleScope.launch {
            val isComplete = checkCompleteRegistrationUseCase()
            // The dialog is shown only when the use case returns true.
            if (isComplete){
                val fragment = CompleteRegistrationDialogFragment()
                fragment.show(supportFragmentManager,"CompleteRegistrationDialogFragment")
            }

            // For every emission, onEach runs before the collect block, so it hides the loader and
            // clears canShowLoader before that block checks the flag.
            getUserFlowUseCase().onEach {
                binding.loader.visibility = View.GONE
                canShowLoader = false
            }.collect {
                if (canShowLoader){
                    binding.loader.visibility = View.VISIBLE
                    // This suspends only this coroutine for seven seconds, and the next emission
                    // is not handled until it resumes.
                    delay(7000)
                    binding.loader.visibility = View.GONE
                }
                canShowLoader = true
            }
        }
    }

    private fun openOrderDetail(orderID: String?, isFromHome: Boolean) {
        // With a null or empty id there is no detail to open. The orders list starts as the root
        // of a fresh task, which clears the back stack.
        if (orderID.isNullOrEmpty()) {
            val intent = Intent(this, OrdersActivityTwo::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            return
        }

        // The id and payment link are saved through OrderUtils before navigation. They come from
        // order rather than the orderID argument, although every caller passes order.orderId.
        val cartModel = EditOrder()
        cartModel.orderId = order.orderId
        cartModel.paymentLink = order.paymentLink

        OrderUtils.saveEditOrder(cartModel)
        val i = OrderFullDetailActivity.createIntent(
            this,
            orderID,
            true,
            isFromHome,
            "Success Order"
        )
        // Only NEW_TASK is added here, so the existing task is not cleared as it is on the
        // empty-id path.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
        finish()
    }
}
