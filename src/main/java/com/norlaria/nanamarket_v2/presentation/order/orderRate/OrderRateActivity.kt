/*
 * Submit reads the star rating, sends it with the comment through the injected OrdersApi, and on
 * success posts LoadOrderDataEvent with the order id and this class's name before finishing. Every
 * failure, whether local, from the server or thrown, is shown in the rateMessage label and leaves
 * the screen open.
 */
package com.norlaria.nanamarket_v2.presentation.order.orderRate

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.order.OrdersApi
import dagger.hilt.android.AndroidEntryPoint
import errors.toAppError
import events.LoadOrderDataEvent
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import r8.OrderRateActivityBinding

/** Rates the order (extra ORDER_ID): its stars and a comment; the order's screens reload it. */
@AndroidEntryPoint(AppCompatActivity::class)
class OrderRateActivity : Hilt_OrderRateActivity() {

    @Inject
    lateinit var api: OrdersApi

    private lateinit var binding: OrderRateActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)
        binding = DataBindingUtil.setContentView(this, R.layout.order_rate_activity)
        // Null when the extra is missing; it is then sent as a null order_id.
        val orderId = intent.getStringExtra("ORDER_ID")
        binding.rateSubmit.setOnClickListener {
            // The rating is truncated, so 3.5 stars become 3 and anything under one star counts as
            // none.
            val stars = binding.rateStars.rating.toInt()
            if (stars == 0) return@setOnClickListener showMessage(getString(R.string.rate_choose_stars))
            // The request is tied to the activity's lifecycle and is cancelled if the activity is
            // destroyed.
            lifecycleScope.launch {
                try {
                    val answer = api.rateOrder(mapOf("order_id" to orderId, "rate" to stars.toString(), "comment" to binding.rateComment.text.toString()))
                    if (!answer.success) return@launch showMessage(answer.message)
                    EventBus.getDefault().post(LoadOrderDataEvent(orderId, OrderRateActivity::class.java.simpleName))
                    finish()
                } catch (e: Exception) {
                    showMessage(e.toAppError().message)
                }
            }
        }
    }

    private fun showMessage(message: String?) {
        binding.rateMessage.text = message
        binding.rateMessage.visibility = View.VISIBLE
    }
}
