/*
 * Runs a checkout screen. It keeps a SendOrderRequest, and a PreOrderRequest that wraps it, in
 * step with the user's address, delivery slot, replacement option, coupon, points and payment
 * choices, and it publishes the results through LiveData and observable fields that the view binds
 * to. setCurrentStoreAndAddress must run first, because it creates both requests, and most other
 * methods dereference them with !!. Nearly every user change ends in sendPreOrderCheckoutRequest,
 * whose callback passes the server's answer to onPreOrderResult to refresh the store, totals,
 * payment methods and time slot. Placing an order takes two steps: onSendOrderClicked validates
 * and sets isOrderSubmitting, then the next successful pre-order response re-validates and calls
 * sendOrderNow, whose response either opens a payment web view or the success screen.
 */
package com.norlaria.nanamarket.checkout.viewmodel

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.WebViewActivity
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.view.AllUserAddressesActivity
import com.norlaria.nanamarket.checkout.model.AddOrderRequest
import com.norlaria.nanamarket.checkout.model.CartStatus
import com.norlaria.nanamarket.checkout.model.CartStatusResponse
import com.norlaria.nanamarket.checkout.model.CouponResponse
import com.norlaria.nanamarket.checkout.model.DialogData
import com.norlaria.nanamarket.checkout.model.PendingOrder
import com.norlaria.nanamarket.checkout.model.PreOrderRequest
import com.norlaria.nanamarket.checkout.model.PreOrderResponse
import com.norlaria.nanamarket.checkout.model.SendOrderRequest
import com.norlaria.nanamarket.checkout.model.SendOrderResponse
import com.norlaria.nanamarket.checkout.model.StoreItemsResponse
import com.norlaria.nanamarket.checkout.model.SummaryItem
import com.norlaria.nanamarket.order.OrderFullDetailActivity
import com.norlaria.nanamarket.order.PlacedOrder
import com.norlaria.nanamarket.order.SuccessOrderActivity
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.timeSlots.model.LastSelectsTime
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import com.google.gson.Gson

import addressusecases.GetActiveAddressUseCase
import addressstatus.AddressSupportStatus
import addressusecases.GetAddressShowTitleUseCase
import addressusecases.GetAddressTypeDetailedMessageUseCase
import addressusecases.GetLocationTextUseCase
import addressusecases.IsCompleteAddressUseCase
import addressusecases.LocationTextRequest
import addressusecases.SetActiveAddressUseCase
import av.GetAdvertisingIdInfoUseCase as GetAdvertisingIdUseCase
import analytics.AddressAnalytics
import cart.CartItem
import cartsync.CartCleaner
import changeoptions.ReplacementListItem
import checkchange.CheckChangeUseCase
import crashreporting.SendCustomKeyToCrashlyticsUseCase
import crashreporting.SendLogToCrashlyticsUseCase
import crashreporting.SendNonFatalErrorToCrashlyticsUseCase
import events.AddItemEvent
import com.norlaria.nanamarket.order.EditOrder
import language.GetSelectedLanguageUseCase
import logging.Logger
import mappers.AddressMapper
import org.greenrobot.eventbus.EventBus as EventDispatcher
import ordertracking.MixpanelOrderData
import ordertracking.MixpanelTracker
import remoteconfig.GetDoubleRemoteConfigUseCase
import remoteconfig.getCheckoutThreshold
import replacementevents.ReplacementEvent
import replacementevents.ReplacementOptionSelectedData
import replacementevents.ReplacementOptionSelectedEvent
import replacementevents.ReplacementOptionsViewedEvent
import replacementevents.ReplacementSectionClickedEvent
import replacementevents.ReplacementViewedData
import repository.CheckoutRepo
import session.UserSession
import orders.OrderUtils
import outcome.valueOrNull
import utils.ReplacementCallback
import utils.ActivationKeys as TempAddress
import utils.ActivationKeys.TempSelectedAddressCheckout

import nana.client.address.boundaries.entities.AddressEntity

import java.util.Calendar

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Hilt builds this with its repository and use cases injected. The Context is used for toasts and
 * string lookups, and to start activities with FLAG_ACTIVITY_NEW_TASK, which lets a Context that
 * is not an Activity launch them.
 */
@HiltViewModel
class CheckoutMainViewModel @Inject constructor(
    private val mContext: Context,
    private val mChecKoutRepo: CheckoutRepo,
    private val setActiveAddressUseCase: SetActiveAddressUseCase,
    private val getCheckChangeUseCase: CheckChangeUseCase,
    private val getDoubleRemoteConfigUseCase: GetDoubleRemoteConfigUseCase,
    private val getActiveAddressUseCase: GetActiveAddressUseCase,
    private val isCompleteAddressUseCase: IsCompleteAddressUseCase,
    private val getAddressShowTitleUseCase: GetAddressShowTitleUseCase,
    private val getAddressTypeDetailedMessageUseCase: GetAddressTypeDetailedMessageUseCase,
    private val getLocationTextUseCase: GetLocationTextUseCase,
    private val getAdvertisingIdUseCase: GetAdvertisingIdUseCase,
    private val sendLogToCrashlyticsUseCase: SendLogToCrashlyticsUseCase,
    private val sendCustomKeyToCrashlyticsUseCase: SendCustomKeyToCrashlyticsUseCase,
    private val sendNonFatalErrorToCrashlyticsUseCase: SendNonFatalErrorToCrashlyticsUseCase,
    private val getSelectedLanguageUseCase: GetSelectedLanguageUseCase,
    private val replacementSectionClickedEvent: ReplacementSectionClickedEvent,
    private val replacementOptionsViewedEvent: ReplacementOptionsViewedEvent,
    private val replacementOptionSelectedEvent: ReplacementOptionSelectedEvent,
    ) : ViewModel() {

    /**
     * Set from the useNewReplacements flag of each pre-order response. It chooses the new or the
     * old replacement flow in replacementLoadingLiveData and decides which store LiveData
     * onDeliveryTimeClicked posts to.
     */
    private var isLoyaltyAllowed = false
    /**
     * Holds the order subtotal from the latest pre-order response. The coupon callback compares it
     * with the coupon's minimum value, and it is passed to the checkout-viewed tracking.
     */
    var minOrderValue = 0f
        private set
    /**
     * The draft order that user choices write into. resetReplacementState makes it
     * mPreOrderRequest.request, so pre-order calls see the same edits, and sendOrderNow copies its
     * fields into an AddOrderRequest.
     */
    var sendOrderRequest: SendOrderRequest? = null
    /**
     * Created from the order id of a sent order. onPreOrderClicked needs it before it can ask the
     * repository for the cart status.
     */
    private var pendingOrder: PendingOrder? = null
    /**
     * Stays null until the user picks a slot or updateDeliveryTime defaults it to the response's
     * firstAvailableSlot. setCurrentStoreAndAddress and resetTimeSlot reset it.
     */
    var selectedTime: LastSelectsTime? = null
    private var paymentLink: String? = null
    /**
     * Set by onSendOrderClicked and cleared by the pre-order callback before it calls
     * sendOrderNow. Because of this, only the pre-order response that follows a send click can
     * place the order.
     */
    var isOrderSubmitting = false
    var addressSupportStatus: AddressSupportStatus? = null
    /**
     * First set by setCurrentStoreAndAddress. onPreOrderResult then replaces it with the store
     * from each response and carries over the previous cart lines.
     */
    var mCheckoutStore: Store? = null
    /**
     * Filled only for pre-paid results in onSendOrderResultPrepared. The cart-status callback
     * sends it to tracking once the status reports an order.
     */
    private var mixpanelOrderData: MixpanelOrderData? = null
    /**
     * Created in setCurrentStoreAndAddress. sendPreOrderCheckoutRequest dereferences it with !!,
     * so no pre-order call may happen before that.
     */
    private var mPreOrderRequest: PreOrderRequest? = null

    /**
     * Set true after a non-pre-paid order succeeds, after a cart status of order, or when the user
     * taps close.
     */
    var closeLiveData = MutableLiveData<Boolean>()
        private set
    /**
     * The repository writes each pre-order response here. Other methods read it as the latest
     * response: the default slot, the expired-offer check, the replacement section and the
     * subtotal text.
     */
    var paymentResponseLiveData = MutableLiveData<PreOrderResponse>()
        private set
    var couponResponseLiveData = MutableLiveData<CouponResponse>()
        private set
    /**
     * isAddressValid and onAddressCardClicked post true here when the selected address is
     * incomplete.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Raised by onStart and lowered by onSuccess of the pre-order and store-items callbacks.
     */
    val showLoading = ObservableBoolean()
    val isLiteStoreLiveData = MutableLiveData<Boolean>()
    val summaryItemsLiveData = MutableLiveData<List<SummaryItem>?>()
    val paymentMethodsLiveData = MutableLiveData<ArrayList<PreOrderResponse.PaymentMethod>>()
    /**
     * Holds payment methods, not replacements. onPreOrderResult refills it only while no payment
     * method has been chosen.
     */
    var replacementList = ArrayList<PreOrderResponse.PaymentMethod>()
    val paymentSelected = ObservableBoolean()
    val needDeliveryAddress = ObservableBoolean()
    val showReplacementSection = ObservableBoolean(false)
    val showNewReplacementSection = ObservableBoolean(false)
    val addressErrorLiveData = MutableLiveData<Boolean>()
    val currentAddressLiveData = MutableLiveData<Address?>()
    val addressTitle = ObservableField<String>()
    val addressTypeMessage = ObservableField<String>()
    val locationText = ObservableField<String>()
    val deliveryTimeText = ObservableField<String>()
    val isTimeSlotSelected = ObservableField<Boolean>()
    val hasAddress = ObservableBoolean()
    var timeSlotCardLiveData = MutableLiveData<LastSelectsTime?>()
        private set
    val replacementTextLiveData = ObservableField<String>()
    val invalidTimeSlotLiveData = MutableLiveData<Boolean>()
    val expiredOffersLiveData = MutableLiveData<ArrayList<CartItem>>()
    /**
     * These four flags are set by onPaymentSelected and cleared together by resetPaymentState.
     */
    private val onlinePaymentSelected = ObservableField<Boolean>()
    private val cashPaymentSelected = ObservableField<Boolean>()
    private val cardPaymentSelected = ObservableField<Boolean>()
    private val walletPaymentSelected = ObservableField<Boolean>()
    var paymentLabel = ObservableField<String>()
        private set
    var replacementTitleLiveData = ObservableField<String>()
        private set
    var arrowExpanded = ObservableField<Boolean>()
        private set
    var switchPointsEnabled = ObservableField<Boolean>(false)
        private set
    var supportTicketLiveData = ObservableField<Boolean>()
        private set
    var loyaltyEnabledLiveData = ObservableField<Boolean>()
        private set
    val couponViewLiveData = MutableLiveData<Boolean>()
    val loyaltyLiveData = MutableLiveData<Boolean>()
    val pointsApplicableLiveData = MutableLiveData<Boolean>()
    val couponDialogLiveData = MutableLiveData<DialogData>()
    var couponTextLiveData = ObservableField<String>()
        private set
    var pointsAmount = ObservableField<String>("")
        private set
    var pointsLabel = ObservableField<String>("")
        private set
    var pointsCount = ObservableField<String>("")
        private set
    val couponLiveData = MutableLiveData<Boolean>()
    val timeSlotErrorLiveData = MutableLiveData<Boolean>()
    val replacementErrorLiveData = ObservableField<Boolean>()
    val paymentErrorLiveData = MutableLiveData<Boolean>()
    val orderErrorLiveData = MutableLiveData<Boolean>()
    var sendOrderResponseLiveData = MutableLiveData<SendOrderResponse>()
        private set
    var cartStatusLiveData = MutableLiveData<CartStatusResponse>()
        private set
    var orderCompletedLiveData = MutableLiveData<SendOrderResponse>()
        private set
    var storeItemsResponseLiveData = MutableLiveData<StoreItemsResponse>()
        private set
    var storeItemsLiveData = MutableLiveData<StoreItemsResponse>()
        private set
    /**
     * Progress flag for order submission and the cart-status check. Each of the send-order and
     * cart-status callbacks sets it false in every outcome.
     */
    val preOrderLiveData = MutableLiveData<Boolean>()
    val cartStatusMessageFlag = MutableLiveData<Boolean>()
    val cartStatusText = MutableLiveData<String>()
    val addressStatusLiveData = MutableLiveData<Address?>()
    val isAddressComplete = ObservableBoolean()
    val showPaymentMessage = ObservableBoolean()
    private val paymentMessageLiveData = ObservableField<String>()
    var mixpanelLiveData = MutableLiveData<MixpanelOrderData>()
        private set
    var paymentMessageStatus = MutableLiveData<String>()
        private set
    var preOrderLoadedLiveData = MutableLiveData<Boolean>()
        private set
    var hasStoreItems = ObservableBoolean()
        private set
    /**
     * Product ids of the offers that the chosen slot makes expire, rebuilt by
     * buildReplacementItems and passed to buildProducts. While it is non-empty,
     * refreshCheckoutData and onTimeSlotSelected send no pre-order request.
     */
    var replacementKeys = ArrayMap<String, String>()
        private set
    /**
     * True when the user must pick a payment method, that is when the store is not pre-paid. Only
     * isPaymentMethodValid reads it.
     */
    var paymentSelectedFlag = ObservableField<Boolean>()
        private set
    /**
     * Read by onAddressCardClicked to decide whether an incomplete address opens the address list
     * in place.
     */
    val addressGuard = ObservableBoolean()
    val replacementStoreLiveData = MutableLiveData<Store?>()
    val newReplacementStoreLiveData = MutableLiveData<Store?>()
    var storeCurrency = ""
    val replacementListLiveData = MutableLiveData<List<ReplacementListItem>>()

    /**
     * Loads the replacement options once when the model is created. An option without a title gets
     * the exchange_nothing string, and a null result from the use case becomes an empty list.
     */
    init {
        viewModelScope.launch {
            replacementListLiveData.value = getCheckChangeUseCase()?.map { replacement ->
                if (replacement.title == null) {
                    replacement.copy(
                        title = mContext.getString(R.string.exchange_nothing)
                    )
                } else replacement
            } ?: emptyList()
        }
    }

    /**
     * Returns true at once when the store needs no delivery address (flag 0). Otherwise the
     * selected address must be supported (isSupported == 1) and complete. Each failure has its own
     * side effect, so the view reacts differently to a missing, an unsupported and an incomplete
     * address. mCheckoutStore must be non-null.
     */
    private fun isAddressValid(): Boolean {
        if (mCheckoutStore!!.isisNeedDeliveryAddress() == 0) {
            return true
        }

        val address = TempSelectedAddressCheckout
        if (address != null) {
            if (address.isSupported == 1) {
                if (isCompleteAddress(TempSelectedAddressCheckout!!)) {
                    return true
                }
                // Supported but incomplete: open the address list
                loadingLiveData.postValue(true)
            } else {
                // Any isSupported value other than 1 counts as unsupported. The address is posted
                // so the view can show its status.
                addressStatusLiveData.postValue(TempSelectedAddressCheckout)
            }
        } else {
            // No address is selected at all.
            Toast.makeText(
                mContext,
                mContext.getString(R.string.add_address_new_delivery),
                Toast.LENGTH_SHORT
            ).show()
            // couponLiveData carries the no-address case to the view here.
            couponLiveData.value = true
        }
        return false
    }

    /**
     * Checks only while paymentSelectedFlag is true. A flag that is false or was never set lets
     * the order through without a payment method.
     */
    private fun isPaymentMethodValid(): Boolean {
        // Payment Selection is enabled but the user has not selected any payment method
        if (paymentSelectedFlag.get() == true) {
            if (sendOrderRequest!!.paymentMethod == null) {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.add_payment_please),
                    Toast.LENGTH_SHORT
                ).show()
                paymentErrorLiveData.value = true
                return false
            }
        }
        return true
    }

    /**
     * Passes when a slot is held. When no LastSelectsTime is held, it toasts, flags
     * timeSlotErrorLiveData and returns false.
     */
    private fun isTimeSlotValid(): Boolean {
        if (selectedTime != null && selectedTime!!.timeSlot != null) {
            return true
        }
        if (selectedTime == null) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.choose_timeslot),
                Toast.LENGTH_SHORT
            ).show()
            timeSlotErrorLiveData.value = true
            return false
        }
        return true
    }

    /**
     * Collects as CartItems the promotion products and offer products whose expiry falls before
     * the given delivery time. It also refills replacementKeys with their ids, so the returned
     * list and the keys always describe the same slot. Callers pass the slot's endTime, which is
     * compared directly with the expiry values, so both must use the same units.
     */
    private fun buildReplacementItems(
        deliveryTime: Long,
        data: PreOrderResponse.Data
    ): ArrayList<CartItem> {
        val result = ArrayList<CartItem>()
        // Cleared first so that keys from a previously checked slot do not survive.
        replacementKeys.clear()

        val orderDetails = data.orderDetails
        // Every item built here gets state 1.
        val state = 1

        // Promotions
        if (orderDetails != null && !orderDetails.promotions.isNullOrEmpty()) {
            for (promo in orderDetails.promotions!!) {
                // A promotion is only checked when it has an id, is not cancelled and is not
                // active, which covers a null status or one that is disabled or inactive.
                val isAvailable = promo.promotionId != null && promo.cancelledAt == null
                val isActive = isAvailable && promo.status != null &&
                        promo.status!!.isEnabled && promo.status!!.isActive
                Calendar.getInstance().time.time
                // With availabilityType 1 the time becomes 0, and the adjustedTime > 0L guard
                // below then skips that promotion.
                val adjustedTime = if (isAvailable && promo.availabilityType == 1) 0L else deliveryTime
                if (!isActive && isAvailable && promo.schedule != null) {
                    if (promo.schedule?.expiry != null) {
                        val expiryTime = promo.schedule?.expiry?.timestamp
                        if (expiryTime != null && adjustedTime > 0L) {
                            val endTime = promo.schedule?.expiry?.timestamp?.toLong()
                            // Example: expiry timestamp 500 and slot end 800 give 800 > 500, so
                            // every product of the promotion is added. A slot end of 400 adds
                            // none.
                            if (adjustedTime > endTime!!) {
                                for (replacement in promo.products!!) {
                                    val item = CartItem()
                                    item.product_id = replacement.pro_id
                                    item.title = replacement.title
                                    item.gridImage = replacement.grid_image
                                    item.price = replacement.price.toFloat()
                                    item.state = state
                                    result.add(item)
                                    replacementKeys.put(item.product_id, item.product_id)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Offers (Products)
        if (orderDetails != null && !orderDetails.products.isNullOrEmpty()) {
            val products = orderDetails.products
            if (products != null) {
                for (product in products) {
                    // Only products with offer_price above -1.0 are checked.
                    if (product.offer_price > -1.0f) {
                        Calendar.getInstance().time.time
                        val adjustedTime =
                            if (product.comparre_enddate_with_creationdate == 1) 0L else deliveryTime
                        if (adjustedTime > 0L && product.offer_end_date != null) {
                            if (adjustedTime > product.offer_end_date!!) {
                                val item = CartItem()
                                item.product_id = product.pro_id
                                item.title = product.title
                                item.gridImage = product.grid_image
                                item.price = product.price.toFloat()
                                item.state = state
                                result.add(item)
                                replacementKeys.put(item.product_id, item.product_id)
                            }
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * Used when a cash-type method is picked. It zeroes replacementType and clears all four
     * payment selection flags.
     */
    private fun resetPaymentState() {
        sendOrderRequest!!.replacementType = 0
        onlinePaymentSelected.set(false)
        cashPaymentSelected.set(false)
        cardPaymentSelected.set(false)
        walletPaymentSelected.set(false)
    }

    /**
     * Opens the payment link in WebViewActivity as a new task.
     */
    private fun openPaymentWebView(url: String) {
        val intent: Intent = WebViewActivity.newIntent(
            mContext,
            false,
            mContext.getString(R.string.continue_payment_title),
            url,
            false
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext.startActivity(intent)
    }

    /**
     * Logs only when the result and its orderId are present. Missing store fields become an empty
     * string or 0, and the coupon code falls back to an empty string.
     */
    private fun logPreOrderEvent(result: SendOrderResponse.Result?) {
        val couponCode = if (sendOrderRequest!!.couponString != null) sendOrderRequest!!.couponString!! else ""
        if (result != null) {
            val orderId = result.orderId
            if (orderId != null) {
                AddressAnalytics.getInstance().logOrder(
                    orderId,
                    mCheckoutStore?.getStoreId() ?: "",
                    mCheckoutStore?.market_group_name ?: "",
                    mCheckoutStore?.getStorArrayListItems()?.size ?: 0,
                    getTimeSlotDescription() ?: "",
                    TempSelectedAddressCheckout?.let { it.title + ": " + it.location } ?: "",
                    result.totalPrice,
                    couponCode,
                    sendOrderRequest != null && sendOrderRequest!!.usePoints == 1,
                    result.isInstant == 1,
                    result.extraFees,
                    result.paymentLink,
                    result.storePaymentMethod
                )
            }
        }
    }

    /**
     * The order-time field gets getOrderTimeText, which yields the subtotal as text.
     */
    private fun sendReplacementEvent() {
        replacementSectionClickedEvent.send(
            ReplacementEvent(
                UserSession.getInstance().userId,
                getCurrentLanguage(),
                getOrderTimeText(),
                sendOrderRequest?.addressId,
                mCheckoutStore?.getStoreId(),
                getTimeSlotDescription(),
                sendOrderRequest?.couponString
            )
        )
    }

    /**
     * Pre-paid orders need no payment choice from the user, so the flag is false. All other orders
     * require one.
     */
    private fun setPreOrderFlag(isPrePaid: Boolean) {
        if (isPrePaid) {
            paymentSelectedFlag.set(false)
        } else {
            paymentSelectedFlag.set(true)
        }
    }

    /**
     * When the slot has a deliveryTimeId it becomes the selection. An invalid slot raises
     * invalidTimeSlotLiveData and leaves the delivery text as it was. A valid slot is checked for
     * expired offers: none means updateDeliveryTime, otherwise the items go to
     * expiredOffersLiveData. A slot without an id leaves selectedTime untouched and calls
     * updateDeliveryTime.
     */
    private fun selectTimeSlot(timeSlot: TimesItem?, firstAvailableSlot: TimesItem?, data: PreOrderResponse.Data) {
        if (timeSlot?.deliveryTimeId != null) {
            selectedTime = LastSelectsTime()
            selectedTime!!.timeSlot = timeSlot
            selectedTime!!.date = timeSlot.deliveryTime
            if (!timeSlot.valid) {
                invalidTimeSlotLiveData.value = true
            } else {
                // Besides returning the items, this refills replacementKeys for this slot.
                val items = buildReplacementItems(timeSlot.endTime, data)
                if (items.size == 0) {
                    updateDeliveryTime()
                } else {
                    expiredOffersLiveData.value = items
                }
            }
        } else {
            updateDeliveryTime()
        }
    }

    /**
     * True only when the store exists and its support-ticket flag is exactly 1.
     */
    private fun updateSupportTicketState() {
        if (mCheckoutStore != null && mCheckoutStore!!.is_support_ticket() == 1) {
            supportTicketLiveData.set(true)
        } else {
            supportTicketLiveData.set(false)
        }
    }

    /**
     * True only when the loyalty flag is exactly 1. A null store, a null flag or any other value
     * gives false.
     */
    private fun updateLoyaltyState() {
        if (mCheckoutStore?.getEnable_loyalty_rewards() != null) {
            if (mCheckoutStore != null && mCheckoutStore!!.getEnable_loyalty_rewards() == 1) {
                loyaltyEnabledLiveData.set(true)
                return
            }
        }
        loyaltyEnabledLiveData.set(false)
    }

    /**
     * A null or empty list changes nothing. Otherwise the address cache is rebuilt from the list,
     * addressSupportStatus ends up reflecting the last address in it, and the selected address is
     * swapped for the list's entry with the same addressId. Example: a selected id that is not in
     * the list makes the selection null.
     */
    private fun saveAddresses(addresses: List<Address>?) {
        if (!addresses.isNullOrEmpty()) {
            OrderUtils.clearCachedAddresses()
            for (address in addresses) {
                if (!address.kind.isNullOrEmpty()) {
                    address.kind == TempAddress.CURRENT_LOCATION_TYPE
                }
                addressSupportStatus = if (address.isSupported == 1) {
                    AddressSupportStatus.ADDRESS_SUPPORTED
                } else {
                    AddressSupportStatus.ADDRESS_NOT_SUPPORTED
                }
                OrderUtils.cacheAddress(address, "AddressesMainViewModel")
            }
            TempSelectedAddressCheckout = addresses.firstOrNull { address ->
                TempSelectedAddressCheckout?.addressId == address.addressId
            }
        }
    }

    /**
     * Example: 2.5 with segment "grocery modern" returns 2.5, while -1.0 or another segment
     * returns null.
     */
    private fun validPrice(value: Double, marketSegment: String?): Double? {
        return if (!isValidCouponValue(value, marketSegment)) null else value
    }

    /**
     * Posts AddItemEvent and remembers the order id as pendingOrder. A pre-paid store with a
     * payment link saves the pending id on the store and opens the payment page, and the cart is
     * then cleared later by the cart-status callback. Any other store gets its cart or fast list
     * reset here and opens SuccessOrderActivity with the result as JSON. Both paths then post an
     * EditOrder with an empty id and publish the response.
     */
    private fun handleSendOrderResponse(response: SendOrderResponse) {
        EventDispatcher.getDefault().post(AddItemEvent())
        val orderId = response.result!!.orderId
        if (orderId != null) {
            pendingOrder = PendingOrder(orderId)
        }
        paymentLink = response.result?.paymentLink

        if (mCheckoutStore != null && mCheckoutStore!!.getIsPreOrderPaymentEnabled() == 1 && paymentLink != null) {
            mCheckoutStore?.pendingOrderId = orderId
            OrderUtils.saveStore(mCheckoutStore)
            logPreOrderEvent(response.result)
            openPaymentWebView(paymentLink!!)
        } else {
            // Stores whose isLiteStore is not 1 reset their active list and clear the cart. Lite
            // stores only set the fast list.
            if (mCheckoutStore == null || mCheckoutStore!!.isLiteStore() != 1) {
                val activeListId = mCheckoutStore!!.getActive_list_id()
                OrderUtils.setActiveList(activeListId, mCheckoutStore!!.getStoreId())
                CartCleaner.clearStore(mCheckoutStore!!.getStoreId())
            } else {
                OrderUtils.setFastList(mCheckoutStore!!.getStoreId())
            }
            OrderUtils.resetStoreSelection(mCheckoutStore!!.getStoreId(), null)
            val intent = Intent(mContext, SuccessOrderActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("order", Gson().toJson(response.result))
            mContext.startActivity(intent)
            closeLiveData.value = true
        }
        EventDispatcher.getDefault().post(EditOrder().apply { this.orderId = "" })
        orderCompletedLiveData.value = response
    }

    /**
     * With an incomplete selected address, addressGuard set and isSupported not 0 (the condition
     * reduces to that), the address list opens in place through loadingLiveData. Every other case
     * starts AllUserAddressesActivity with the checkout flag, the store id and the store as JSON.
     */
    fun onAddressCardClicked(view: View) {
        Logger.log("onAddressCardClicked >" + view.id)
        val address = TempSelectedAddressCheckout
        if (address != null && !isCompleteAddress(address)) {
            if (addressGuard.get() && (!addressGuard.get() || TempSelectedAddressCheckout!!.isSupported != 0)) {
                loadingLiveData.postValue(true) //This will open AllAddressesFragment
                return
            }
        }

        val intent = Intent(mContext, AllUserAddressesActivity::class.java)
        intent.putExtra(TempAddress.FROM_CHECKOUT_KEY, true)
        intent.putExtra("CHECKOUT_STORE_ID", mCheckoutStore?.getStoreId())
        intent.putExtra(
            "SELECTED_STORE_CHECKOUT",
            Gson().toJson(
                mCheckoutStore,
                Store::class.java
            )
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext.startActivity(intent)
    }

    fun onArrowClicked(view: View) {
        Logger.log("ArrowClicked >" + view.id)
        // arrowExpanded starts null until setCurrentStoreAndAddress sets it false, so this toggle
        // needs that call first.
        if (arrowExpanded.get()!!) {
            arrowExpanded.set(false)
        } else {
            arrowExpanded.set(true)
        }
    }

    /**
     * Stores the code and sends it with the selected slot id (or null), the store id, products
     * built with the current replacementKeys and the cached delivery time (an empty string when
     * none). The coupon text is blanked while waiting. The repository fills
     * couponResponseLiveData, which createCouponCallback then reads.
     */
    fun applyCoupon(couponString: String) {
        sendOrderRequest!!.couponString = couponString
        val deliveryTimeId =
            if (selectedTime != null && selectedTime!!.timeSlot != null &&
                selectedTime!!.timeSlot!!.deliveryTimeId != null
            ) selectedTime!!.timeSlot!!.deliveryTimeId else null
        couponTextLiveData.set("")
        mChecKoutRepo.applyCoupon(
            createCouponCallback(),
            couponResponseLiveData,
            sendOrderRequest!!.couponString!!,
            deliveryTimeId,
            sendOrderRequest?.storeId!!,
            mChecKoutRepo.buildProducts(true, true, mCheckoutStore!!, true, replacementKeys),
            OrderUtils.getDeliveryTime(mCheckoutStore?.getStoreId()) ?: ""
        )
    }

    fun onCheckChangeSelected(checkChange: ReplacementListItem) {
        // The option id is parsed as an Int, so a non-numeric id throws NumberFormatException.
        sendOrderRequest!!.replacementType = Integer.parseInt(checkChange.id)
        arrowExpanded.set(true)
        replacementTitleLiveData.set(checkChange.title)
    }

    /**
     * Does nothing when the store id is null or empty. resetReplacementState runs first because it
     * links sendOrderRequest into mPreOrderRequest and refreshes the address and products. A new
     * pre-order is sent only when no expired-offer keys are pending.
     */
    fun refreshCheckoutData() {
        if (!mCheckoutStore?.getStoreId().isNullOrEmpty()) {
            resetReplacementState()
            replacementLoadingLiveData()
            sendOrderRequest!!.storeId = mCheckoutStore!!.getStoreId()
            updateSupportTicketState()
            updateLoyaltyState()

            if (replacementKeys.size == 0) {
                sendOrderRequest!!.products =
                    mChecKoutRepo.buildProducts(true, true, mCheckoutStore!!, true, replacementKeys)
                sendPreOrderCheckoutRequest()
            }
        }
    }

    /**
     * If loyalty is not disabled in the app config: with points off it shows the coupon view; with
     * points on, a store loyalty flag that is null or non-zero, or a support-ticket flag other
     * than 1, shows the loyalty view. A loyalty flag of 0 together with support ticket 1, or
     * loyalty disabled globally, falls through to the coupon view.
     */
    fun onCouponViewClicked(view: View) {
        Logger.log("onCouponViewClicked < mSwitchPointstatus.get() >" + switchPointsEnabled.get().toString())
        if (AppController.appConfig?.settings?.disableLoyalty != 1) {
            if (!switchPointsEnabled.get()!!) {
                if (AppController.appConfig?.settings?.disableLoyalty != 1) {
                    couponViewLiveData.value = true
                    loyaltyLiveData.value = false
                    return
                }
            }
            if (mCheckoutStore?.getEnable_loyalty_rewards() == null) {
                loyaltyLiveData.value = true
                return
            }
            if (mCheckoutStore!!.getEnable_loyalty_rewards() != 0) {
                loyaltyLiveData.value = true
                return
            }
            if (mCheckoutStore?.is_support_ticket() != 1) {
                loyaltyLiveData.value = true
                return
            }
        }
        couponViewLiveData.value = true
        loyaltyLiveData.value = false
    }

    /**
     * Acts only when an order is pending and the store uses pre-order payment. It shows progress,
     * hides any earlier cart message and asks the repository for the cart status, which
     * createCartStatusCallback handles.
     */
    fun onPreOrderClicked(view: View) {
        if (pendingOrder != null) {
            if (mCheckoutStore?.getIsPreOrderPaymentEnabled() == 1) {
                AddressAnalytics.getInstance().logPreOrder(pendingOrder!!.orderId)
                preOrderLiveData.value = true
                cartStatusMessageFlag.postValue(false)
                mChecKoutRepo.checkCartStatus(createCartStatusCallback(), cartStatusLiveData, pendingOrder!!)
            }
        }
    }

    fun onDeliveryTimeCardClicked(view: View) {
        Logger.log("onDeliveryTimeCardClicked >" + view.id)
        // Gives the current selection, which may be null, to the time-slot card observer.
        timeSlotCardLiveData.value = selectedTime
    }

    fun onCouponTextChanged(text: CharSequence) {
        val couponValue =
            if (text.toString().length > 0) text.toString().toDouble() else 0.0
        sendOrderRequest!!.couponValue = couponValue
    }

    /**
     * replacementLoadingLiveData sets the text, and it sets null when no cart item has a
     * replacement option, so that case fails here.
     */
    fun isReplacementValid(): Boolean {
        var isValid = true
        if (replacementTextLiveData.get().isNullOrEmpty()) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.choose_replacement_option),
                Toast.LENGTH_SHORT
            ).show()
            replacementErrorLiveData.set(true)
            isValid = false
        }
        return isValid
    }

    /**
     * Toggles usePoints between 1 and 0. Points count as applicable only when loyalty is not
     * disabled in the config, a coupon code is set and points are now on. A new pre-order is then
     * requested so the totals include the change.
     */
    fun onSwitchPointsClicked() {
        if (switchPointsEnabled.get() == false) {
            AddressAnalytics.getInstance().logPointsUsed()
            sendOrderRequest!!.usePoints = 1
            switchPointsEnabled.set(true)
        } else {
            sendOrderRequest!!.usePoints = 0
            switchPointsEnabled.set(false)
        }
        var isApplicable = false
        if (AppController.appConfig != null && AppController.appConfig?.settings != null) {
            if (AppController.appConfig!!.settings!!.disableLoyalty != 1) {
                if (sendOrderRequest!!.couponString != null) {
                    if (switchPointsEnabled.get()!!) {
                        isApplicable = true
                    }
                }
            }
        }
        pointsApplicableLiveData.value = isApplicable
        sendPreOrderCheckoutRequest()
    }

    /**
     * Despite its name, this opens the replacement flow: it sends the replacement event and posts
     * the store to the new or old replacement LiveData depending on isLoyaltyAllowed.
     */
    fun onDeliveryTimeClicked(view: View) {
        Logger.log("onDeliveryTimeCardClicked >" + view.id)
        sendReplacementEvent()
        if (isLoyaltyAllowed) {
            newReplacementStoreLiveData.postValue(mCheckoutStore)
        } else {
            replacementStoreLiveData.postValue(mCheckoutStore)
        }
    }

    /**
     * The option is reported through getReplacementLabel, so any unknown option is sent as
     * "Custom".
     */
    fun onReplacementOptionSelected(selectedOption: String) {
        replacementOptionSelectedEvent.send(
            ReplacementOptionSelectedData(
                sendOrderRequest?.couponString,
                mCheckoutStore?.getStoreId(),
                getOrderTimeText(),
                getCurrentLanguage(),
                getReplacementLabel(selectedOption)
            )
        )
    }

    fun onReplacementViewed() {
        replacementOptionsViewedEvent.send(
            ReplacementViewedData(
                sendOrderRequest?.couponString,
                mCheckoutStore?.getStoreId(),
                getOrderTimeText(),
                getCurrentLanguage()
            )
        )
    }

    /**
     * Clears the coupon and can switch points on at the same time, then re-requests the pre-order
     * so the totals drop the coupon.
     */
    fun removeCoupon(enablePoints: Boolean) {
        sendOrderRequest!!.couponString = null
        if (enablePoints) {
            AddressAnalytics.getInstance().logPointsUsed()
            switchPointsEnabled.set(true)
            sendOrderRequest!!.usePoints = 1
        }
        couponTextLiveData.set("")
        sendPreOrderCheckoutRequest()
    }

    /**
     * The four checks run in this order, and the first one that fails stops the click after
     * showing its own error. Passing them does not send the order: the flag is set and the
     * checkout is refreshed, and the pre-order callback re-checks and calls sendOrderNow.
     */
    fun onSendOrderClicked(view: View) {
        Logger.log("onSendOrderClicked >" + view.id)
        sendLogToCrashlyticsUseCase.send("Click:Send Order")
        if (!isAddressValid()) return
        if (!isTimeSlotValid()) return
        if (!isReplacementValid()) return
        if (!isPaymentMethodValid()) return
        Logger.log("SendOrderNow > SendOrderNow > true")
        isOrderSubmitting = true
        preOrderLiveData.value = true
        refreshCheckoutData()
    }

    /**
     * Turns points off without sending a new pre-order.
     */
    fun disablePoints() {
        switchPointsEnabled.set(false)
        sendOrderRequest!!.usePoints = 0
    }

    /**
     * The send-order callback calls this before handleSendOrderResponse. A pre-paid result only
     * stores MixpanelOrderData for the cart-status callback and returns without logging. Any other
     * result with an order id logs the placed order and posts its data to mixpanelLiveData.
     */
    fun onSendOrderResultPrepared(result: SendOrderResponse.Result?) {
        val couponApplied: Boolean
        val couponCode: String
        if (sendOrderRequest!!.couponString != null) {
            couponCode = sendOrderRequest!!.couponString!!
            couponApplied = true
        } else {
            couponCode = ""
            couponApplied = false
        }
        if (result != null && result.isPrePaidOrder) {
            val orderId = result.orderId
            if (orderId != null) {
                mixpanelOrderData = MixpanelOrderData(
                    mCheckoutStore!!.getStoreId(),
                    mCheckoutStore!!.getMixpanel_store_name(),
                    orderId,
                    mCheckoutStore!!.getTotal(),
                    OrderUtils.getItemsNames(mCheckoutStore!!.getStorArrayListItems()),
                    OrderUtils.getItemsIDS(mCheckoutStore!!.getStorArrayListItems()),
                    getTimeSlotDescription() ?: "",
                    couponCode,
                    couponApplied,
                    result.totalPrice,
                    result.extraFees,
                    mCheckoutStore!!.getStorArrayListItems()
                )
            }
            return
        }
        var mixpanelData: MixpanelOrderData? = null
        if (result != null) {
            val orderId = result.orderId
            if (orderId != null) {
                AddressAnalytics.getInstance().logOrderPlaced(
                    orderId,
                    mCheckoutStore?.getStoreId() ?: "",
                    mCheckoutStore?.market_group_name ?: "",
                    mCheckoutStore?.getStorArrayListItems()?.size ?: 0,
                    selectedTime?.timeSlot?.getFinalTimeSlotDescription("", "", true) ?: "",
                    TempSelectedAddressCheckout?.let { it.title + ": " + it.location } ?: "",
                    result.totalPrice,
                    couponCode,
                    sendOrderRequest != null && sendOrderRequest!!.usePoints == 1,
                    result.isInstant == 1,
                    result.extraFees,
                    mCheckoutStore != null && mCheckoutStore!!.getIsPreOrderPaymentEnabled() == 1
                )
                mixpanelData = MixpanelOrderData(
                    mCheckoutStore!!.getStoreId(),
                    mCheckoutStore!!.getMixpanel_store_name(),
                    orderId,
                    mCheckoutStore!!.getTotal(),
                    OrderUtils.getItemsNames(mCheckoutStore!!.getStorArrayListItems()),
                    OrderUtils.getItemsIDS(mCheckoutStore!!.getStorArrayListItems()),
                    getTimeSlotDescription() ?: "",
                    couponCode,
                    couponApplied,
                    result.totalPrice,
                    result.extraFees,
                    mCheckoutStore!!.getStorArrayListItems()
                )
            }
        }
        if (mixpanelData != null) {
            mixpanelLiveData.value = mixpanelData
        }
    }

    /**
     * Clears the slot and the expired-offer keys. updateDeliveryTime may then default to
     * firstAvailableSlot from the last response before the products are rebuilt and a new
     * pre-order is sent.
     */
    fun resetTimeSlot() {
        selectedTime = null
        sendOrderRequest?.deliveryTimeId = null
        replacementKeys.clear()
        isTimeSlotSelected.set(false)
        updateDeliveryTime()
        sendOrderRequest!!.products =
            mChecKoutRepo.buildProducts(true, true, mCheckoutStore!!, true, replacementKeys)
        sendPreOrderCheckoutRequest()
    }

    /**
     * Rebuilds the products with the current replacementKeys, syncs the delivery fields and
     * re-requests the pre-order.
     */
    fun refreshProducts() {
        sendOrderRequest!!.products =
            mChecKoutRepo.buildProducts(true, true, mCheckoutStore!!, true, replacementKeys)
        updateDeliveryTime()
        sendPreOrderCheckoutRequest()
    }

    /**
     * items must not be null. A matching line, found by equality, gets forceNoOfferNeeded =
     * !keepOffers, so keepOffers false sets it true. Only the first equal line is updated because
     * indexOf returns the first match.
     */
    fun setForceNoOfferNeeded(items: ArrayList<CartItem>?, keepOffers: Boolean) {
        for (item in items!!) {
            if (mCheckoutStore!!.getStorArrayListItems().contains(item)) {
                val index = mCheckoutStore!!.getStorArrayListItems().indexOf(item)
                mCheckoutStore!!.getStorArrayListItems()[index].forceNoOfferNeeded = !keepOffers
            }
        }
    }

    fun updateSelectedAddress() {
        hasAddress.set(true)
        addressTitle.set(getShowTitle())
        addressTypeMessage.set(getAddressTypeDetailedMessage(TempSelectedAddressCheckout!!))
        locationText.set(getLocationText(TempSelectedAddressCheckout!!))
        if (TempSelectedAddressCheckout!!.kind == TempAddress.CURRENT_LOCATION_TYPE) {
            sendOrderRequest!!.latitude = TempSelectedAddressCheckout!!.latitude?.toDoubleOrNull()
            sendOrderRequest!!.longitude = TempSelectedAddressCheckout!!.longitude?.toDoubleOrNull()
        }
        sendOrderRequest!!.addressId = TempSelectedAddressCheckout!!.addressId
        isAddressComplete.set(isCompleteAddress(TempSelectedAddressCheckout!!))
    }

    /**
     * Despite its name, this syncs the address and products into sendOrderRequest and makes that
     * object the request of mPreOrderRequest. Without a selected address, the store's own address
     * id is sent. mCheckoutStore and mPreOrderRequest must both exist.
     */
    fun resetReplacementState() {
        needDeliveryAddress.set(mCheckoutStore != null && mCheckoutStore!!.isisNeedDeliveryAddress() == 1)
        if (TempSelectedAddressCheckout != null) {
            updateSelectedAddress()
        } else {
            Logger.log(" tempAddress ID ? " + mCheckoutStore!!.getaddress_ID())
            hasAddress.set(false)
            sendOrderRequest?.addressId = mCheckoutStore!!.getaddress_ID()
        }
        sendOrderRequest!!.products =
            mChecKoutRepo.buildProducts(true, true, mCheckoutStore!!, true, replacementKeys)
        mPreOrderRequest!!.request = sendOrderRequest
        Logger.log("mPreOrderRequest > " + mPreOrderRequest)
    }

    /**
     * The repository fills storeItemsResponseLiveData and reports to createStoreItemsCallback.
     */
    fun fetchStoreItems(storeId: String) {
        mChecKoutRepo.fetchStoreItems(createStoreItemsCallback(), storeItemsResponseLiveData, storeId)
    }

    /**
     * Runs only after a pre-order response exists. Replacement sections show only for non-lite
     * stores that allow replacements, and isLoyaltyAllowed chooses the new section over the old
     * one. The replacements are then read from the matching flow and reduced to one shared option,
     * whose title becomes the replacement text.
     */
    fun replacementLoadingLiveData() {
        if (paymentResponseLiveData.value != null) {
            val allowReplacements = mCheckoutStore!!.isLiteStore() == 0 &&
                    mCheckoutStore!!.allow_replacements == 1
            if (allowReplacements && isLoyaltyAllowed) {
                showReplacementSection.set(false)
                showNewReplacementSection.set(true)
            } else if (allowReplacements) {
                showReplacementSection.set(true)
                showNewReplacementSection.set(false)
            } else {
                showReplacementSection.set(false)
                showNewReplacementSection.set(false)
            }
            val replacements = if (isLoyaltyAllowed) {
                OrderUtils.getNewFlowReplacements(
                    mCheckoutStore!!.getActive_list_id(),
                    mCheckoutStore!!.getStoreId(),
                    0,
                    selectedTime?.timeSlot,
                    false,
                    null
                )
            } else {
                OrderUtils.getReplacements(
                    mCheckoutStore!!.getActive_list_id(),
                    mCheckoutStore!!.getStoreId(),
                    0,
                    selectedTime?.timeSlot,
                    false,
                    null
                )
            }
            // All items sharing one option show that option, otherwise it is a custom choice
            var selectedOption = ""
            if (replacements.size > 0) {
                selectedOption = replacements[0].replacementOption
                // Example: options [Do not Replace, Do not Replace] keep "Do not Replace", while
                // [Do not Replace, Find best match] give "custom_replace", which maps to the
                // custom_replace string.
                for (index in 1 until replacements.size) {
                    if (replacements[index].replacementOption != selectedOption) {
                        selectedOption = "custom_replace"
                        break
                    }
                }
            }
            // An empty option (no replacements) gives null. Any unlisted option also falls to the
            // custom string.
            val optionTitle: String? = when (selectedOption) {
                "Pick Replacement" ->
                    mCheckoutStore?.getReplacementsOptionsConfig()?.pickReplacement?.title
                "" -> null
                "Do not Replace" ->
                    mCheckoutStore?.getReplacementsOptionsConfig()?.doNotReplace?.title
                "Find best match" ->
                    mCheckoutStore?.getReplacementsOptionsConfig()?.findBestMatch?.title
                else -> mContext.getString(R.string.custom_replace)
            }
            replacementTextLiveData.set(optionTitle)
            // The error is cleared only when a title resolved, so a null title leaves the previous
            // error state.
            if (optionTitle != null) {
                replacementErrorLiveData.set(false)
            }
        }
    }

    /**
     * With nothing selected, the slot defaults to the last response's firstAvailableSlot, and its
     * deliveryTimeId, instant flag and description are copied. Without such a slot, the slot is
     * marked unselected. With a selection, only the instant flag and description are refreshed,
     * which requires its timeSlot to be non-null.
     */
    fun updateDeliveryTime() {
        if (selectedTime == null) {
            if (paymentResponseLiveData.value?.data?.firstAvailableSlot != null) {
                if (!paymentResponseLiveData.value?.data?.firstAvailableSlot?.toString().isNullOrEmpty()) {
                    val timeSlot = paymentResponseLiveData.value!!.data!!.firstAvailableSlot!!
                    selectedTime = LastSelectsTime()
                    selectedTime!!.timeSlot = timeSlot
                    selectedTime!!.date = timeSlot.deliveryTime
                    sendOrderRequest!!.deliveryTimeId = selectedTime!!.timeSlot!!.deliveryTimeId
                    isTimeSlotSelected.set(true)
                    // Example: instant 1 sends isInstant 1; any other value sends 0.
                    if (timeSlot.instant == 1) {
                        sendOrderRequest!!.isInstant = 1
                    } else {
                        sendOrderRequest!!.isInstant = 0
                    }
                    deliveryTimeText.set(
                        selectedTime?.timeSlot?.getFinalTimeSlotDescription("", "", true) ?: ""
                    )
                    Logger.log("ChoosenDeliveryText > clear true")
                    return
                }
            }
            isTimeSlotSelected.set(false)
        } else {
            if (selectedTime!!.timeSlot!!.instant == 1) {
                sendOrderRequest!!.isInstant = 1
            } else {
                sendOrderRequest!!.isInstant = 0
            }
            deliveryTimeText.set(
                selectedTime?.timeSlot?.getFinalTimeSlotDescription("", "", true) ?: ""
            )
            isTimeSlotSelected.set(true)
        }
    }

    /**
     * Moving between two different scheduled slots restores offers on every cart line. Otherwise,
     * when a slot was held and either the old or the new one is instant, isInstant becomes 1. The
     * new slot is then stored and checked for expired offers, and a pre-order is sent only if none
     * are found.
     */
    fun onTimeSlotSelected(selection: LastSelectsTime) {
        if (selectedTime != null && selectedTime?.timeSlot != null &&
            selectedTime?.timeSlot?.instant != 1 &&
            selection.timeSlot!!.instant != 1 &&
            selectedTime?.timeSlot!!.deliveryTimeId != null &&
            selectedTime?.timeSlot!!.deliveryTimeId!! != selection.timeSlot!!.deliveryTimeId
        ) {
            // A different scheduled slot: offers are kept
            setForceNoOfferNeeded(mCheckoutStore!!.getStorArrayListItems(), true)
        } else if (selectedTime != null && selectedTime!!.timeSlot != null) {
            if (selectedTime!!.timeSlot!!.instant != 1) {
                if (selection.timeSlot!!.instant == 1) {
                    sendOrderRequest!!.isInstant = 1
                }
            } else {
                sendOrderRequest!!.isInstant = 1
            }
        }
        selectedTime = selection
        sendOrderRequest?.deliveryTimeId = selection.timeSlot?.deliveryTimeId
        if (paymentResponseLiveData.value != null) {
            if (paymentResponseLiveData.value?.data != null) {
                if (selectedTime != null && selectedTime?.timeSlot != null) {
                    // Counting calls buildReplacementItems, which also refills replacementKeys, so
                    // the check below reflects this slot.
                    val expiredCount: Int? = selectedTime?.timeSlot?.endTime?.let { endTime ->
                        paymentResponseLiveData.value?.data?.let { data ->
                            buildReplacementItems(endTime, data).size
                        }
                    }
                    if (expiredCount!! > 0) {
                        // Expired offers exist, so selectTimeSlot sends them to
                        // expiredOffersLiveData for the user to decide.
                        selectTimeSlot(
                            selectedTime?.timeSlot,
                            paymentResponseLiveData.value?.data?.firstAvailableSlot,
                            paymentResponseLiveData.value?.data!!
                        )
                    } else {
                        updateDeliveryTime()
                    }
                } else {
                    updateDeliveryTime()
                }
            }
        }
        if (replacementKeys.size == 0) {
            sendOrderRequest!!.products =
                mChecKoutRepo.buildProducts(true, true, mCheckoutStore!!, true, replacementKeys)
            sendPreOrderCheckoutRequest()
        }
    }

    /**
     * saveAddresses runs first so the selected address matches the server's list. The response
     * store then replaces mCheckoutStore, and the subtotal and promotions are stored. A store id
     * means the summary, payment methods, section state and slot are applied; no store id posts an
     * address to addressStatusLiveData. Tracking runs in both cases.
     */
    fun onPreOrderResult(result: PreOrderResponse.Data) {
        saveAddresses(result.addresses)
        if (result.orderDetails != null) {
            val store = result.orderDetails!!.store!!
            // The cart lines go on with the user's choices about their offers (setForceNoOfferNeeded)
            mCheckoutStore?.let { store.setStorArrayListItems(it.getStorArrayListItems()) }
            mCheckoutStore = store
            // totals.subtotal must be present, because !! throws a NullPointerException otherwise.
            minOrderValue = result.orderDetails?.totals?.subtotal?.toFloat()!!
            if (result.orderDetails?.promotions != null) {
                // Promotions are kept in the shared ActivationKeys holder, not on this model.
                TempAddress.TempPromotions = result.orderDetails?.promotions!!
            }
            if (store.getStoreId() != null) {
                if (result.summary != null) {
                    summaryItemsLiveData.value = result.summary!!.items
                    if (sendOrderRequest!!.paymentMethod == null) {
                        // The cast throws ClassCastException if the parsed list is not an
                        // ArrayList.
                        replacementList = result.paymentMethods as ArrayList<PreOrderResponse.PaymentMethod>
                        paymentMethodsLiveData.value = replacementList
                    }
                    // Relinks sendOrderRequest into the pre-order request and rebuilds the
                    // products before the replacement section is computed.
                    resetReplacementState()
                    // Must be set before replacementLoadingLiveData, which uses it to pick the
                    // replacement flow.
                    isLoyaltyAllowed = result.useNewReplacements
                    replacementLoadingLiveData()
                    // Either a store-level or a response-level pre-payment requirement makes the
                    // order pre-paid.
                    setPreOrderFlag(store.getIsPreOrderPaymentEnabled() == 1 || result.prePaymentRequired == 1)
                    selectTimeSlot(result.selectedSlot, result.firstAvailableSlot, result)
                    pointsAmount.set(result.summary!!.points?.amount?.toString() ?: "")
                    pointsLabel.set(result.summary!!.points?.label ?: "")
                    pointsCount.set(result.summary!!.points?.count?.toString() ?: "")
                }
            } else {
                // Without a store id, an address is built from the selected address, or from the
                // previous store's location when none is selected, and posted for the view.
                val address = Address()
                if (TempSelectedAddressCheckout != null) {
                    address.longitude = TempSelectedAddressCheckout!!.longitude
                    address.latitude = TempSelectedAddressCheckout!!.latitude
                    address.location = TempSelectedAddressCheckout!!.location
                    address.addressId = TempSelectedAddressCheckout!!.addressId
                } else {
                    address.latitude = mCheckoutStore!!.getLatitude().toString()
                    address.longitude = mCheckoutStore!!.getLongitude().toString()
                    address.location = mCheckoutStore!!.getLocation()
                    address.addressId = mCheckoutStore!!.getaddress_ID()
                }
                addressStatusLiveData.value = address
            }
            MixpanelTracker.getInstance().trackCheckoutViewed(store, minOrderValue)
            AddressAnalytics.getInstance().logCheckoutViewed(TempSelectedAddressCheckout != null, selectedTime != null)
        }
    }

    fun onCloseClicked(view: View) {
        Logger.log("onCloseClicked >" + view.id)
        closeLiveData.value = true
    }

    /**
     * Clears any payment token and records the method. A non-cash method (isCash 0) collapses the
     * arrow and zeroes replacementType. A cash method resets all payment flags and expands the
     * arrow. A non-empty note is shown. The pre-order is re-requested so the totals reflect the
     * method.
     */
    fun onPaymentSelected(payment: PreOrderResponse.PaymentMethod) {
        paymentErrorLiveData.value = false
        sendOrderRequest!!.paymentToken = null
        sendOrderRequest!!.paymentMethod = payment.type
        paymentLabel.set(payment.title)
        if (payment.isCash == 0) {
            arrowExpanded.set(false)
            paymentSelected.set(true)
            onlinePaymentSelected.set(true)
            sendOrderRequest!!.replacementType = 0
        } else {
            resetPaymentState()
            paymentSelected.set(false)
            arrowExpanded.set(true)
        }
        if (!payment.note.isNullOrEmpty()) {
            showPaymentMessage.set(true)
            paymentMessageLiveData.set(payment.note)
            paymentMessageStatus.value = payment.note
        } else {
            showPaymentMessage.set(false)
        }
        sendPreOrderCheckoutRequest()
    }

    /**
     * Reads the checkout threshold from remote config, used by validPrice and buildCouponString.
     */
    private suspend fun getRemoteValue(): Double {
        return getDoubleRemoteConfigUseCase.getCheckoutThreshold()
    }

    /**
     * runBlocking blocks the calling thread until the use case returns.
     */
    private fun getAddressTypeDetailedMessage(address: Address): String = runBlocking {
        getAddressTypeDetailedMessageUseCase.execute(address)
    }

    /**
     * Falls back to an empty string when the outcome holds no value.
     */
    private suspend fun getAdvertisingId(): String {
        return getAdvertisingIdUseCase.execute(Unit).valueOrNull()?.advertisingId ?: ""
    }

    /**
     * Runs in viewModelScope because the threshold and advertising id are suspend lookups. It
     * copies the draft into a fresh AddOrderRequest. storeBranch and price are filled only when
     * isValidCouponValue accepts the threshold and market segment, and they are null otherwise.
     * The request is logged as a crash-report key before the repository sends it.
     */
    private fun sendOrderNow() {
        viewModelScope.launch {
            val remoteValue = getRemoteValue()
            val request = AddOrderRequest()
            request.storeId = sendOrderRequest!!.storeId
            request.addressId = sendOrderRequest!!.addressId
            request.deliveryTimeId = sendOrderRequest!!.deliveryTimeId
            request.notes = sendOrderRequest!!.notes
            request.couponString = sendOrderRequest!!.couponString
            request.replacementType = sendOrderRequest!!.replacementType
            request.usePoints = sendOrderRequest!!.usePoints
            request.longitude = sendOrderRequest!!.longitude
            request.products = sendOrderRequest!!.products
            request.paymentToken = sendOrderRequest!!.paymentToken
            request.couponValue = sendOrderRequest!!.couponValue
            request.latitude = sendOrderRequest!!.latitude
            request.paymentMethod = sendOrderRequest!!.paymentMethod
            request.branch = sendOrderRequest!!.branch
            request.couponValue = sendOrderRequest!!.couponValue
            request.isInstant = sendOrderRequest!!.isInstant
            request.advertisingId = getAdvertisingId()
            request.storeBranch = buildCouponString(
                mCheckoutStore?.getStoreBranchId(),
                remoteValue,
                mCheckoutStore?.getMarketSegment()
            )
            request.price = validPrice(remoteValue, mCheckoutStore?.getMarketSegment())
            request.deliveryTime = OrderUtils.getDeliveryTime(sendOrderRequest!!.storeId)
            preOrderLiveData.value = true
            sendCustomKeyToCrashlyticsUseCase.send("Api Call:add_order", request)
            mChecKoutRepo.sendOrder(createSendOrderCallback(), sendOrderResponseLiveData, request)
        }
    }

    /**
     * Returns the subtotal as text. A missing subtotal gives the string "null", because toString
     * is called on a null value.
     */
    private fun getOrderTimeText(): String {
        return paymentResponseLiveData.value?.data?.orderDetails?.totals?.subtotal.toString()
    }

    /**
     * Maps the option keys used in replacementLoadingLiveData to the labels sent in analytics.
     * Anything else becomes "Custom".
     */
    private fun getReplacementLabel(selectedLabel: String): String {
        return when (selectedLabel) {
            "Pick Replacement" -> "Pick replacement"
            "Do not Replace" -> "Dont replace"
            "Find best match" -> "Suggest alternatives"
            else -> "Custom"
        }
    }

    private fun getShowTitle(): String = runBlocking {
        getAddressShowTitleUseCase.execute(TempSelectedAddressCheckout!!)
    }

    private fun getCurrentLanguage(): String = runBlocking {
        getSelectedLanguageUseCase()
    }

    /**
     * Blocks until the active address is read, and gives null when the outcome holds no value.
     */
    private fun getCurrentSelectedAddress(): AddressEntity? = runBlocking {
        getActiveAddressUseCase().valueOrNull()
    }

    /**
     * Example: branch "B1" with threshold 0.0 and segment "Grocery Modern" gives "B1", while a
     * threshold of -1.0 gives null.
     */
    private fun buildCouponString(branchId: String?, couponValue: Double, marketSegment: String?): String? {
        return if (!isValidCouponValue(couponValue, marketSegment)) null else branchId
    }

    private fun getTimeSlotDescription(): String? {
        return selectedTime?.timeSlot?.getFinalTimeSlotDescription("", "", true)
    }

    /**
     * Only a response with state "valid" is handled, and any other state changes nothing. The gate
     * compares minOrderValue, the latest subtotal, with the coupon's minValue (null counts as
     * 0.0); the slot-adjusted total is only logged. Example: subtotal 40 with minValue 50 drops
     * the code and shows the minimum-order dialog with "50.0" and the store currency.
     */
    private fun createCouponCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                val coupon = couponResponseLiveData.value?.data?.coupon
                if (couponResponseLiveData.value?.data != null) {
                    if (couponResponseLiveData.value?.data?.state == "valid") {
                        var total = mCheckoutStore!!.getTotal()
                        if (selectedTime != null) {
                            if (selectedTime!!.timeSlot != null) {
                                val price = selectedTime!!.timeSlot!!.price
                                total += price ?: 0.0
                            }
                        }
                        Logger.log("minOrderValue > total > %s".format(total))
                        Logger.log("minOrderValue > mCoupon > %s".format(coupon?.minValue))
                        if (minOrderValue >= (coupon?.minValue ?: 0.0)) {
                            couponTextLiveData.set(coupon?.couponValue)
                            // The success dialog appears only when the coupon has a description,
                            // and it falls back to the default title and body strings.
                            if (coupon?.description != null) {
                                AddressAnalytics.getInstance().applyCoupon(
                                    sendOrderRequest?.couponString,
                                    coupon.couponName + " " + coupon.couponCode
                                )
                                val body = couponResponseLiveData.value?.data?.dialogBody
                                    ?: mContext.getString(R.string.successful_coupon_dialog_body)
                                val title = couponResponseLiveData.value?.data?.dialogTitle
                                    ?: mContext.getString(R.string.successful_coupon_dialog_title)
                                couponDialogLiveData.value = DialogData(title, body)
                            }
                            // Re-requests the pre-order so the totals include the accepted coupon.
                            sendPreOrderCheckoutRequest()
                        } else {
                            sendOrderRequest!!.couponString = null
                            val dialogTitle = mContext.getString(R.string.fail_coupon_dialog_title)
                            val dialogBody = (mContext.getString(R.string.coupon_minimum_order_value)
                                    + ' ' + coupon?.minValue + ' ' + mCheckoutStore!!.getShowCurrency())
                            couponDialogLiveData.value = DialogData(dialogTitle, dialogBody)
                        }
                    }
                }
            }

            /**
             * Drops the code and its text and re-requests the pre-order so the totals no longer
             * assume the coupon.
             */
            override fun onError(errorMessage: String) {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show()
                sendOrderRequest!!.couponString = null
                couponTextLiveData.set("")
                sendPreOrderCheckoutRequest()
            }

            override fun onNoInternet() {}

            override fun onNoData() {}

            override fun onStart() {}
        }
    }

    /**
     * Success acts only when the response carries an order id. Analytics run before
     * handleSendOrderResponse, which may close the screen. Every failure hides progress, and an
     * error also refreshes the checkout. isOrderSubmitting was already cleared before
     * sendOrderNow, so that refresh does not resubmit.
     */
    private fun createSendOrderCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                preOrderLiveData.value = false
                if (sendOrderResponseLiveData.value?.result?.orderId != null) {
                    onSendOrderResultPrepared(sendOrderResponseLiveData.value?.result)
                    handleSendOrderResponse(sendOrderResponseLiveData.value!!)
                }
            }

            override fun onNoInternet() {
                sendNonFatalErrorToCrashlyticsUseCase.send(
                    "Send Order No Internet Error",
                    Exception("Send Order No Internet Error")
                )
                preOrderLiveData.value = false
            }

            override fun onNoData() {
                sendNonFatalErrorToCrashlyticsUseCase.send(
                    "Send Order No Data Error",
                    Exception("Send Order No Data Error")
                )
                preOrderLiveData.value = false
            }

            override fun onError(errorMessage: String) {
                sendNonFatalErrorToCrashlyticsUseCase.send("Send Order Error", Exception(errorMessage))
                refreshCheckoutData()
                preOrderLiveData.value = false
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show()
            }

            override fun onStart() {}
        }
    }

    /**
     * runBlocking blocks the calling thread until the completeness check returns.
     */
    private fun isCompleteAddress(address: Address): Boolean = runBlocking {
        isCompleteAddressUseCase.execute(address)
    }

    /**
     * Example: 0.0 with "grocery modern" gives true because the match ignores case. -1.0, another
     * segment or a null segment give false.
     */
    private fun isValidCouponValue(couponValue: Double, marketSegment: String?): Boolean {
        return couponValue > -1.0 && marketSegment.equals("Grocery Modern", true)
    }

    /**
     * On success it hides loading and applies the response through onPreOrderResult. Only when a
     * send click is waiting does it clear the flag, re-run the four checks against the fresh data
     * and send the order. The error "not_supported" instead marks the selected address as out of
     * zone, caches it and posts it, which requires a selected address.
     */
    fun createPreOrderCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                showLoading.set(false)
                preOrderLoadedLiveData.postValue(true)
                val data = paymentResponseLiveData.value?.data
                if (data != null) {
                    onPreOrderResult(data)
                }
                if (isOrderSubmitting) {
                    isOrderSubmitting = false
                    if (!isAddressValid()) return
                    if (!isTimeSlotValid()) return
                    if (!isReplacementValid()) return
                    if (!isPaymentMethodValid()) return
                    sendOrderNow()
                }
            }

            override fun onError(errorMessage: String) {
                if (errorMessage != "not_supported") {
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show()
                } else {
                    TempSelectedAddressCheckout!!.zoneId = null
                    TempSelectedAddressCheckout!!.zoneName = null
                    TempSelectedAddressCheckout!!.areaName = null
                    TempSelectedAddressCheckout!!.isInZone = 0
                    addressSupportStatus = AddressSupportStatus.ADDRESS_NOT_SUPPORTED
                    OrderUtils.cacheAddress(TempSelectedAddressCheckout, "")
                    addressStatusLiveData.postValue(TempSelectedAddressCheckout)
                }
            }

            override fun onNoInternet() {}

            override fun onNoData() {}

            override fun onStart() {
                showLoading.set(true)
            }
        }
    }

    fun onNotesTextChanged(text: CharSequence) {
        sendOrderRequest!!.notes = text.toString()
    }

    /**
     * hasStoreItems is true only for a non-empty item list. A null list leaves both
     * storeItemsLiveData and the flag unchanged.
     */
    fun createStoreItemsCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                showLoading.set(false)
                if (storeItemsResponseLiveData.value?.items != null) {
                    storeItemsLiveData.value = storeItemsResponseLiveData.value
                    val hasItems: Boolean? = storeItemsLiveData.value?.items?.isNotEmpty()
                    if (hasItems!!) {
                        hasStoreItems.set(true)
                    } else {
                        hasStoreItems.set(false)
                    }
                }
            }

            override fun onNoInternet() {}

            override fun onNoData() {}

            override fun onStart() {
                showLoading.set(true)
            }

            override fun onError(errorMessage: String) {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the threshold in a coroutine and fills branch and price on the linked request, or
     * skips that when it is not linked. It then sends mPreOrderRequest, which must exist. The
     * repository writes paymentResponseLiveData and reports to a fresh createPreOrderCallback.
     */
    fun sendPreOrderCheckoutRequest() {
        viewModelScope.launch {
            val remoteValue = getRemoteValue()
            mPreOrderRequest?.request?.branch = buildCouponString(
                mCheckoutStore?.getStoreBranchId(),
                remoteValue,
                mCheckoutStore?.getMarketSegment()
            )
            mPreOrderRequest?.request?.price = validPrice(remoteValue, mCheckoutStore?.getMarketSegment())
            mChecKoutRepo.sendPreOrderRequest(createPreOrderCallback(), paymentResponseLiveData, mPreOrderRequest!!)
        }
    }

    fun setActiveAddress(address: Address) {
        viewModelScope.launch {
            setActiveAddressUseCase.execute(address)
        }
    }

    /**
     * Runs asynchronously: the active address is looked up first, and only then are the requests
     * created and the state reset. Code that depends on sendOrderRequest or mPreOrderRequest must
     * therefore run after this coroutine finishes. It clears any earlier payment, slot, points and
     * expired-offer choices and stores the cached delivery time on the pre-order request.
     */
    fun setCurrentStoreAndAddress(store: Store) {
        viewModelScope.launch {
            TempSelectedAddressCheckout = getCurrentSelectedAddress()?.let { AddressMapper.toAddress(it) }
            mPreOrderRequest = PreOrderRequest()
            replacementList = ArrayList()
            paymentSelected.set(false)
            hasAddress.set(false)
            currentAddressLiveData.value = TempSelectedAddressCheckout
            sendOrderRequest = SendOrderRequest()
            sendOrderRequest!!.paymentMethod = null
            sendOrderRequest!!.deliveryTimeId = null
            sendOrderRequest!!.isInstant = 0
            isTimeSlotSelected.set(false)
            arrowExpanded.set(false)
            selectedTime = null
            replacementTitleLiveData.set(mContext.getString(R.string.exchange_nothing))
            switchPointsEnabled.set(false)
            mCheckoutStore = store
            mPreOrderRequest?.deliveryTime = OrderUtils.getDeliveryTime(store.getStoreId())
            storeCurrency = mCheckoutStore?.getCurrency() ?: ""
            isLiteStoreLiveData.value = mCheckoutStore != null && mCheckoutStore!!.isLiteStore() == 1
            replacementKeys.clear()
        }
    }

    /**
     * Status order tracks the stored pre-paid data when tracking is enabled, clears the cart,
     * saves the order and opens its detail screen. Status cart toasts the server message. Status
     * pending shows the message, or a default string when the message is null. Other statuses do
     * nothing, and every outcome hides progress.
     */
    fun createCartStatusCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                preOrderLiveData.value = false
                AddressAnalytics.getInstance().logCartStatus(
                    cartStatusLiveData.value!!.orderId,
                    cartStatusLiveData.value!!.status.toString(),
                    cartStatusLiveData.value!!.message
                )
                when (cartStatusLiveData.value!!.status) {
                    CartStatus.order -> {
                        val settings = AppController.appConfig!!.settings
                        if (settings != null && settings.mixpanelEnabled) {
                            val orderData = mixpanelOrderData
                            if (orderData != null) {
                                MixpanelTracker.getInstance().trackOrder(orderData, true)
                            }
                        }
                        CartCleaner.clearStore(mCheckoutStore!!.getStoreId())
                        val placedOrder = PlacedOrder()
                        placedOrder.orderId = cartStatusLiveData.value!!.orderId
                        OrderUtils.saveOrder(placedOrder)
                        val successOrderIntent: Intent = OrderFullDetailActivity.createIntent(
                            mContext,
                            cartStatusLiveData.value!!.orderId,
                            true,
                            false,
                            "Success Order"
                        )
                        successOrderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mContext.startActivity(successOrderIntent)
                        closeLiveData.value = true
                    }

                    CartStatus.cart -> {
                        Toast.makeText(
                            mContext,
                            cartStatusLiveData.value!!.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    CartStatus.pending -> {
                        cartStatusMessageFlag.postValue(true)
                        cartStatusText.postValue(
                            cartStatusLiveData.value!!.message
                                ?: mContext.getString(R.string.message_cart_status)
                        )
                    }

                    else -> {}
                }
            }

            override fun onError(errorMessage: String) {
                preOrderLiveData.value = false
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show()
            }

            override fun onNoInternet() {
                preOrderLiveData.value = false
            }

            override fun onNoData() {
                preOrderLiveData.value = false
            }

            override fun onStart() {}
        }
    }

    /**
     * Blocks the calling thread while building the location line for the address, passing null as
     * the second request field.
     */
    fun getLocationText(address: Address): String = runBlocking {
        getLocationTextUseCase.execute(LocationTextRequest(address, null))
    }
}
