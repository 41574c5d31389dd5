package com.norlaria.nanamarket.checkout.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.google.gson.Gson
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.checkout.model.PreOrderResponse
import com.norlaria.nanamarket.checkout.viewmodel.CheckoutMainViewModel
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import com.norlaria.nanamarket.replacements.view.ReplacementCheckoutActivity
import com.norlaria.nanamarket.store.model.Store
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivityOrderCheckoutActivityBinding
import utils.ActivationKeys

/**
 * The checkout of a store's cart: the delivery address, the first time slot, what to do with missing
 * products, the payment method, a coupon and the totals, all from the pre-order; placing the order
 * opens the order placed screen.
 */
@AndroidEntryPoint(DynamicLinkActivity::class)
class CheckoutOrderActivity : Hilt_CheckoutOrderActivity() {

    private val viewModel: CheckoutMainViewModel by viewModels()
    private lateinit var binding: ActivityOrderCheckoutActivityBinding
    private var paymentMethods: List<PreOrderResponse.PaymentMethod> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_order_checkout_activity)
        binding.viewModel = viewModel
        binding.btnApplyCoupon.setOnClickListener { viewModel.applyCoupon(binding.etCoupon.text.toString().trim()) }
        binding.paymentMethods.setOnCheckedChangeListener { _, id -> paymentMethods.getOrNull(id)?.let(viewModel::onPaymentSelected) }

        viewModel.paymentMethodsLiveData.observe(this) { methods ->
            paymentMethods = methods
            binding.paymentMethods.removeAllViews()
            methods.forEachIndexed { index, method ->
                binding.paymentMethods.addView(RadioButton(this).apply { id = index; text = method.title })
            }
        }
        viewModel.preOrderLoadedLiveData.observe(this) { showCheckout() }
        viewModel.couponResponseLiveData.observe(this) { showCheckout() }
        viewModel.couponDialogLiveData.observe(this) { dialog ->
            AlertDialog.Builder(this).setTitle(dialog.title).setMessage(dialog.body).setPositiveButton(android.R.string.ok, null).show()
        }
        viewModel.addressStatusLiveData.observe(this) {
            Toast.makeText(this, R.string.address_not_supported, Toast.LENGTH_SHORT).show()
        }
        viewModel.closeLiveData.observe(this) { close -> if (close) finish() }
        // The replacement row: what happens to each missing product of the store's cart list
        viewModel.replacementStoreLiveData.observe(this, ::openReplacements)
        viewModel.newReplacementStoreLiveData.observe(this, ::openReplacements)

        viewModel.setCurrentStoreAndAddress(Gson().fromJson(intent.getStringExtra(SELECTED_STORE), Store::class.java))
        viewModel.refreshCheckoutData()
    }

    /** Back from the addresses: the checkout is priced again for the address chosen there. */
    override fun onRestart() {
        super.onRestart()
        viewModel.refreshCheckoutData()
    }

    private fun openReplacements(store: Store?) {
        if (store != null) startActivity(Intent(this, ReplacementCheckoutActivity::class.java)
            .putExtra(ActivationKeys.CHECKOUT_ID, store.getActive_list_id()).putExtra(ActivationKeys.CURRENT_CHECKOUT_ID, store.getStoreId()))
    }

    private fun showCheckout() {
        binding.tvAddressTitle.text = viewModel.addressTitle.get() ?: getString(R.string.add_address_new_delivery)
        binding.tvLocation.text = viewModel.locationText.get()
        binding.tvDeliveryTime.text = viewModel.deliveryTimeText.get()
        binding.tvReplacement.text = viewModel.replacementTextLiveData.get()
        binding.tvSummary.text = viewModel.summaryItemsLiveData.value?.joinToString("\n") { "${it.label}: ${it.value}" }
    }

    companion object {
        private const val SELECTED_STORE = "SELECTED_STORE_CHECKOUT"

        fun start(context: Context, store: Store) =
            context.startActivity(Intent(context, CheckoutOrderActivity::class.java).putExtra(SELECTED_STORE, Gson().toJson(store)))
    }
}
