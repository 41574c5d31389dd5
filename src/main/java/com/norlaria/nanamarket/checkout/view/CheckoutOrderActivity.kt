package com.norlaria.nanamarket.checkout.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import com.google.gson.Gson
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.checkout.model.PreOrderResponse
import com.norlaria.nanamarket.checkout.viewmodel.CheckoutMainViewModel
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import com.norlaria.nanamarket.replacements.view.ReplacementCheckoutActivity
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.timeSlots.model.LastSelectsTime
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsActivity
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivityOrderCheckoutActivityBinding
import utils.ActivationKeys

/**
 * The checkout of a store's cart: the delivery address, the time slot (the first, or one picked from the
 * store's slots), what to do with missing products, the payment method and the change for cash, a coupon
 * or the user's points, notes and the totals, all from the pre-order; placing the order opens the order
 * placed screen, or for a store that takes payment first its payment page, whose payment can then be checked.
 */
@AndroidEntryPoint(DynamicLinkActivity::class)
class CheckoutOrderActivity : Hilt_CheckoutOrderActivity() {

    private val viewModel: CheckoutMainViewModel by viewModels()
    private lateinit var binding: ActivityOrderCheckoutActivityBinding
    private var paymentMethods: List<PreOrderResponse.PaymentMethod> = emptyList()
    /** The time slot picked in the store's slots prices the checkout again. */
    private val pickTime = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getParcelableExtra<TimesItem>("LAST_SELECTED_TIME")
            ?.let { viewModel.onTimeSlotSelected(LastSelectsTime().apply { timeSlot = it; date = it.deliveryTime }) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_order_checkout_activity)
        binding.viewModel = viewModel
        binding.btnApplyCoupon.setOnClickListener { viewModel.applyCoupon(binding.etCoupon.text.toString().trim()) }
        binding.paymentMethods.setOnCheckedChangeListener { _, id -> paymentMethods.getOrNull(id)?.let(viewModel::onPaymentSelected) }
        binding.switchPoints.setOnClickListener { viewModel.onSwitchPointsClicked() }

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
        // The time row opens the store's slots for the address, the chosen one marked
        viewModel.timeSlotCardLiveData.observe(this) { selected ->
            val address = ActivationKeys.TempSelectedAddressCheckout
            pickTime.launch(Intent(this, TimeSlotsActivity::class.java).setAction("CheckoutOrder")
                .putExtra("SHARED_STORE", viewModel.mCheckoutStore).putExtra("LAST_SELECTED_TIME", Gson().toJson(selected))
                .putExtra(ActivationKeys.LATITUDE, address?.latitude?.toDoubleOrNull() ?: 0.0)
                .putExtra(ActivationKeys.LONGITUDE, address?.longitude?.toDoubleOrNull() ?: 0.0))
        }
        viewModel.invalidTimeSlotLiveData.observe(this) { invalid ->
            if (invalid) AlertDialog.Builder(this).setMessage(R.string.delivery_time_unavailable)
                .setPositiveButton(R.string.choose_another_time) { _, _ -> viewModel.onDeliveryTimeCardClicked(binding.tvDeliveryTime) }.show()
        }
        viewModel.expiredOffersLiveData.observe(this) { items ->
            AlertDialog.Builder(this).setTitle(R.string.offers_end_before_delivery).setMessage(items.joinToString("\n") { it.title ?: it.product_id })
                .setPositiveButton(R.string.order_at_regular_price) { _, _ -> viewModel.setForceNoOfferNeeded(items, false); viewModel.refreshProducts() }
                .setNegativeButton(R.string.choose_another_time) { _, _ -> viewModel.onDeliveryTimeCardClicked(binding.tvDeliveryTime) }.show()
        }
        // Sending to an address that lacks its details opens the saved addresses, as its card does
        viewModel.loadingLiveData.observe(this) { incomplete -> if (incomplete) viewModel.onAddressCardClicked(binding.addressCard) }
        viewModel.couponViewLiveData.observe(this) { binding.couponRow.isVisible = it }
        viewModel.loyaltyLiveData.observe(this) { binding.couponRow.isVisible = !it }
        viewModel.pointsApplicableLiveData.observe(this) { if (it) Toast.makeText(this, R.string.points_with_coupon, Toast.LENGTH_SHORT).show() }
        // The change the driver brings for cash
        viewModel.replacementListLiveData.observe(this) { options ->
            binding.changeOptions.removeAllViews()
            options.forEach { option ->
                binding.changeOptions.addView(RadioButton(this).apply { text = option.title; setOnClickListener { viewModel.onCheckChangeSelected(option) } })
            }
        }
        viewModel.paymentMessageStatus.observe(this) { binding.tvPaymentMessage.text = it }
        viewModel.cartStatusMessageFlag.observe(this) { binding.tvCartStatus.isVisible = it }
        viewModel.cartStatusText.observe(this) { binding.tvCartStatus.text = it }
        viewModel.preOrderLiveData.observe(this) { binding.sendProgress.isVisible = it }
        // Still here once placed, the order waits for its payment (any other closes the screen)
        viewModel.orderCompletedLiveData.observe(this) { binding.btnCheckPayment.isVisible = true }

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
        binding.tvReplacement.isVisible = viewModel.showReplacementSection.get() || viewModel.showNewReplacementSection.get()
        binding.tvSummary.text = viewModel.summaryItemsLiveData.value?.joinToString("\n") { "${it.label}: ${it.value}" }
    }

    companion object {
        private const val SELECTED_STORE = "SELECTED_STORE_CHECKOUT"

        fun start(context: Context, store: Store) =
            context.startActivity(Intent(context, CheckoutOrderActivity::class.java).putExtra(SELECTED_STORE, Gson().toJson(store)))
    }
}
