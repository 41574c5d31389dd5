/*
 * Shows the full detail screen of one order and keeps it current. The order id comes from the
 * launching intent. onCreate binds views, reads a local copy from OrderDatabase and prepares a
 * Firebase listener on the order's node. onResume, pull-to-refresh and several EventBus events
 * call loadOrder, which asks the view model for fresh details. The response observer stores the
 * order locally, re-reads it into selectedOrder and calls bindOrderData. That method fills the
 * header, address, products, totals and payment, then calls applyStepStatus, which resets a
 * four-step progress stepper and shows one step chosen from the status. A handler tick every
 * second drives the instant-order and replacement countdowns, and a separate flow rebuilds the
 * cart from the order's products for a reorder.
 */
package com.norlaria.nanamarket.order

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cart.CartManager
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.WebViewActivity
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.chat.ChatActivity
import com.norlaria.nanamarket.chat.CustomerSupportActivity
import com.norlaria.nanamarket.chat.firebase.model.ChatOrderUnSeenNumber
import com.norlaria.nanamarket.checkout.view.OrderTotalAdapter
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import com.norlaria.nanamarket.policy.PricingPolicyMarkDownActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.replacements.view.OrderReplacementActivity
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsActivity
import com.norlaria.nanamarket_v2.presentation.order.orderRate.OrderRateActivity
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import custom.ui.components.CTextView
import custom.ui.components.ProgressWheel
import dagger.hilt.android.AndroidEntryPoint
import database.OrderDatabase
import r8.ActivityScrollableTabsBinding
import editorder.EditOrderBottomSheet
import events.CartChangedEvent
import events.LoadOrderDataEvent
import events.OpenPrivacyPolicyInsideAppEvent
import events.OrderDetailsClosedEvent
import events.OrderUpdatedEvent
import events.RefreshOrdersDataEvent
import events.SendDeleteOrderEvent
import events.ShowRateFragmentEvent
import events.UpdateOrderDetailsInfoIfOpenedEvent
import events.UpdateUserChatUnSeenNumberEvent
import java.net.URI
import java.net.URISyntaxException
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.Logger as AppLog
import mappers.AddressMapper
import models.OrderItem
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.integration.userModel.UserModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import session.UserSession
import totals.TotalItem
import tracking.OrderTracker
import utils.ActivationKeys as Constants
import utils.DateFormatter
import com.norlaria.nanamarket.DialogBuilder
import utils.ImageLoader
import utils.Utils
import viewflow.clicks
import viewflow.throttleFirst

/**
 * Also serves as the pull-to-refresh and order-cancelled callback. Most handlers read the lateinit
 * selectedOrder, so they depend on onCreate or the first successful load having set it.
 */
@Instrumented
@AndroidEntryPoint(AppCompatActivity::class)
class OrderFullDetailActivity : Hilt_OrderFullDetailActivity(),
        SwipeRefreshLayout.OnRefreshListener, OnOrderCancelledListener {

    /**
     * One view model serves order detail loads, the instant-order retry (freelancer), the reorder
     * item check, the country and address lookups and analytics calls. Its LiveData results are
     * observed in observeViewModel and observeReorder.
     */
    private val orderDetailsViewModel: OrderDetailsViewModel by viewModels()

    /**
     * Sent as fromClass in the ShowRateFragmentEvent and LoadOrderDataEvent this screen posts.
     * onShowRateFragmentEvent only reacts when fromClass matches it, so the rate popup opens only
     * for events posted from this class.
     */
    private val tag = OrderFullDetailActivity::class.java.simpleName

    private var orderNote = ""
    /**
     * Filled with store id, coordinates and name by startReorder. observeReorder then installs it
     * as the current store when the server reports the store's items as valid.
     */
    private var reorderStore = Store()
    /**
     * Holds the final invoice link from the latest response. A null or empty value hides the
     * invoice row in bindOrderData. The row's click handler reads it at click time, so it opens
     * the newest link.
     */
    private var paymentLinkText: String? = ""

    // Ticks every second while the activity is started: instant order countdown and replacement countdown
    private var countdownRunnable: Runnable = object : Runnable {
        override fun run() {
            val currentTimeMillis = System.currentTimeMillis()
            updateCountdown(currentTimeMillis)
            // The replacement JSON is parsed again on every tick, so changes to selectedOrder
            // after a reload are picked up. The countdown only runs for status 4 with an
            // unfinished, unexpired replacement.
            if (this@OrderFullDetailActivity::selectedOrder.isInitialized && selectedOrder.status == 4 && selectedOrder.replacementJson != null) {
                mReplacement = Gson().fromJson(selectedOrder.replacementJson, OrderReplacement::class.java)
                if (mReplacement != null && !mReplacement.done && !mReplacement.expired) {
                    updateReplacementCountdown()
                }
            }
            // Reposts itself one second later, so each run schedules the next one until its
            // callbacks are removed from the handler.
            handler!!.postDelayed(this, 1000L)
        }
    }

    /**
     * Passed as the SOURCE extra when this screen opens customer support or chat.
     */
    private val orderInfoTag = "Order"
    /**
     * Passed as the SOURCE extra when this screen opens the rating activity.
     */
    private val orderDetailsTag = "Order details"

    private var flagX = false
    private var orderIdField: String? = null
    private var activity: Activity? = null
    private var confirmationPaymentTitle: TextView? = null
    private var viewAllProductsTextView: TextView? = null
    /**
     * Keeps the value Constants.skipRatePopup had when onCreate ran, because onCreate then clears
     * the global. onBackPressed writes this saved value back.
     */
    private var flagL = false
    private var productsAdapter: OrderProductsAdapter? = null
    /**
     * Order items parsed by OrderDatabase from the order's product JSON and store id. They are
     * handed to the products adapter on each bind.
     */
    private var rowItems: ArrayList<OrderItem>? = null
    private var progressDialog: ProgressDialog? = null
    private var pinkishGreyColor = 0
    private var black87Color = 0
    private var redPinColor = 0
    private var stepDrawable: Drawable? = null
    private var okDrawable: Drawable? = null
    private var closeDrawable: Drawable? = null
    private var cancelText: String? = null
    private var orderInWayText: String? = null
    private var lateEditText: String? = null
    private var deliveryForOrderText: String? = null
    private var lateEditPackagingText: String? = null
    private var searchTitleFinishText: String? = null
    private var searchSubtitleFinishText: String? = null
    private var searchTitleText: String? = null
    private var searchSubtitleText: String? = null
    private var confirmOrderMsg: String? = null
    private var theDeliveryText: String? = null
    private var orderedText: String? = null
    private var deliverInstantText: String? = null
    /**
     * Gets 16 dp top and bottom margins when the completed step hides the stepper container.
     */
    var view_space_divider: View? = null
    private var progressOrangeColor = 0
    private var progressGrayColor = 0
    private var progressRedColor = 0
    private var canceledRedColor = 0
    private var greenLightColor = 0
    /**
     * Only read inside this class. It is passed both to the products adapter and as the
     * "removePrices" extra for the full product list screen.
     */
    var removePrices = false
        private set
    private var allOrderTotalRecyclerView: RecyclerView? = null
    private var replacementProgressBar: ProgressBar? = null
    private var viewReplacementButton: Button? = null
    /**
     * Products of the last successful detail response. observeReorder walks this list to refill
     * the cart, so a reorder needs a successful load to have happened first.
     */
    private var orderProducts: List<Product>? = null
    /**
     * Taken from the "OpenPaymentLink" intent extra and reset right before the link opens, so
     * onCreate opens the payment page at most once.
     */
    private var paymentLinkOpened = false
    /**
     * Built by setupOrderListener and attached by checkOrderStatusValueFirebaseRealTimeDatabase.
     * Detached again in onStop and onDestroy.
     */
    private var ordersChildListener: ChildEventListener? = null
    // Set in onCreate to this order's node when an order id is present.
    private var ordersDatabaseRef: DatabaseReference? = null
    /**
     * The chat node reference and its listener form a pair. setupChatListener removes the old
     * listener from the old reference before it stores a new pair, and onDestroy removes the last
     * pair.
     */
    private var chatReference: DatabaseReference? = null
    private var chatListener: ChildEventListener? = null
    /**
     * Collector of the throttled "view all" clicks. It is cancelled before each rebind so that
     * only one collector opens the product list.
     */
    private var viewAllClicksJob: Job? = null
    private var handler: Handler? = null
    /**
     * Set by applyStepStatus: true for steps 1, 4 and 9, false for the others. It decides whether
     * the contact row opens chat or customer support, and whether setupChatListener can show the
     * chat entry.
     */
    private var chatIntentFlag = false
    /**
     * True only for steps 1 and 9. In setupChatListener it shows the chat entry directly, without
     * querying Firebase.
     */
    private var orderStatusRefreshed = false
    private var invoiceLayout: LinearLayout? = null
    /**
     * "OpenedFrom" intent extra. It is passed to the view model when the edit-order button is
     * tracked.
     */
    private var openedFrom: String? = null
    private var cardView: CardView? = null

    lateinit var loadingLayout: RelativeLayout
    lateinit var orderDetailsLayout: LinearLayout
    lateinit var streetTextView: CTextView
    lateinit var labelTextView: CTextView
    lateinit var infoTextView: CTextView
    lateinit var storeNameTextView: TextView
    lateinit var storeLogoImageView: ImageView
    lateinit var allProductsRecyclerView: RecyclerView
    lateinit var contactUsLinear: LinearLayout
    lateinit var needHelpImageView: ImageView
    lateinit var needHelpTextView: TextView
    lateinit var step1TextView: TextView
    lateinit var step2TextView: TextView
    lateinit var step3TextView: TextView
    lateinit var step4TextView: TextView
    lateinit var step1TitleCTextView: CTextView
    lateinit var step2TitleCTextView: CTextView
    lateinit var step3TitleCTextView: CTextView
    lateinit var step4TitleCTextView: CTextView
    lateinit var editOrderNotAvailableCTextView: CTextView
    lateinit var orderDeliveryTimeTextViewInside: CTextView
    lateinit var orderDeliveryTimeTextViewOutside: CTextView
    lateinit var orderDateTextViewOutside: CTextView
    lateinit var orderDateTextViewInside: CTextView
    lateinit var shopperDeliveryTitleCTextView: CTextView
    lateinit var shopperDeliveryMsgCTextView: CTextView
    lateinit var waitTitleCTextView: CTextView
    lateinit var waitMsgCTextView: CTextView
    lateinit var progressBarTitleTextView: CTextView
    lateinit var progressBarSubtitleTextView: CTextView
    lateinit var confirmTitleCTextView: CTextView
    lateinit var toolbar: Toolbar
    lateinit var toolbarBackImageView: ImageView
    lateinit var toolbarBackTextView: TextView
    lateinit var orderNumberTextViewOutside: TextView
    lateinit var orderNumberTextViewInside: TextView
    lateinit var toolbarChatNumberTextView: TextView
    lateinit var orderUnseenMessagesTextView: TextView
    lateinit var mainScrollView: ScrollView
    /**
     * Replaced on every successful load by the copy re-read from OrderDatabase. Click handlers,
     * the countdown tick and the EventBus subscribers all read it. If the intent's order id is
     * blank, onCreate does not set it.
     */
    lateinit var selectedOrder: Orders
    lateinit var step1ImageView: ImageView
    lateinit var step2ImageView: ImageView
    lateinit var step3ImageView: ImageView
    lateinit var step4ImageView: ImageView
    lateinit var callImageView: ImageView
    lateinit var step1TriangleView: View
    lateinit var step2TriangleView: View
    lateinit var step3TriangleView: View
    lateinit var step4TriangleView: View
    lateinit var step1ProgressBar: ProgressBar
    lateinit var step2ProgressBar: ProgressBar
    lateinit var step3ProgressBar: ProgressBar
    lateinit var layoutOrderStepperContainer: LinearLayout
    lateinit var orderStatusHeaderInside: LinearLayout
    lateinit var rateOrderLayout: LinearLayout
    lateinit var waitPackageLayout: LinearLayout
    lateinit var instantOrderTimeFinishLayout: LinearLayout
    lateinit var confirmOrderLayout: LinearLayout
    lateinit var connectCustomerCareLayout: LinearLayout
    lateinit var orderStatusHeaderOutside: ConstraintLayout
    lateinit var shoppingDeliveryLayout: RelativeLayout
    lateinit var instantOrderLayout: RelativeLayout
    lateinit var waitingForDeliveryLayout: LinearLayout
    lateinit var editOrderLayout: LinearLayout
    lateinit var requestProductAgainLayout: LinearLayout
    lateinit var tryAgainInstantButton: TextView
    lateinit var changeTimeLaterButton: TextView
    lateinit var talkToCustomerSupportLayout: LinearLayout
    lateinit var ratingBar: RatingBar
    lateinit var shopperPhotoImageView: ImageView
    lateinit var progressWheel: ProgressWheel
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Replacement state parsed from selectedOrder.replacementJson by the countdown tick. It is
     * parsed again in updateReplacementCountdown.
     */
    lateinit var mReplacement: OrderReplacement
    lateinit var binding: ActivityScrollableTabsBinding
    lateinit var chatInsideLayout: FrameLayout
    lateinit var payNowButton: Button
    lateinit var payNowLayout: RelativeLayout
    lateinit var rateButton: Button
    lateinit var paymentLayout: LinearLayout
    lateinit var ratebarLayout: RelativeLayout

    /**
     * Reads the unseen-message count for this order from the shared map in Utils. When the count
     * is positive, the toolbar badge and the in-page badge both show it, and the chat entry is
     * made visible. For a count of 3, both badges read "3". A zero count, a missing entry or a
     * null id hides both badges but leaves the chat entry's visibility unchanged.
     */
    private fun updateUnseenCount(orderId: String?) {

        if (orderId != null && Utils.unseenChatNumbers().containsKey(orderId)) {
            val number: ChatOrderUnSeenNumber =
                    Utils.unseenChatNumbers()[orderId]!! as ChatOrderUnSeenNumber
            if (number.total_number_of_unseen > 0) {

                toolbarChatNumberTextView.visibility = View.VISIBLE
                toolbarChatNumberTextView.text = number.total_number_of_unseen.toString() + ""

                orderUnseenMessagesTextView.visibility = View.VISIBLE

                chatInsideLayout.visibility = View.VISIBLE
                orderUnseenMessagesTextView.text = number.total_number_of_unseen.toString() + ""

            } else {
                toolbarChatNumberTextView.visibility = View.GONE
                orderUnseenMessagesTextView.visibility = View.GONE
            }
        } else {
            toolbarChatNumberTextView.visibility = View.GONE
            orderUnseenMessagesTextView.visibility = View.GONE
        }
    }

    /**
     * Rendering for step 3. Step 1 is drawn as done with a full bar, and step 2 gets the close
     * icon and the cancel title in red. The stepper container and edit button are then hidden, and
     * the contact card is shown. The view model is told the canceled-order screen was shown.
     */
    private fun showCompletedStep(order: Orders) {
        step1ImageView.setImageDrawable(okDrawable)
        step1TextView.text = ""

        step2ImageView.setImageDrawable(closeDrawable)
        step2TextView.text = ""

        step1ProgressBar.progress = 100
        Utils.tintProgress(
                step1ProgressBar,
                AppController.storeColorSchema().mainColor
        )

        step2TitleCTextView.text = cancelText
        step2TitleCTextView.setTextColor(redPinColor)

        // Reorder is offered unless the order's reorderFlag is exactly 1, for example when it is
        // 0.
        if (order.reorderFlag != 1) {
            requestProductAgainLayout.visibility = View.VISIBLE
        } else {
            requestProductAgainLayout.visibility = View.GONE
        }

        layoutOrderStepperContainer.visibility = View.GONE
        editOrderLayout.visibility = View.GONE

        // Casting to MarginLayoutParams requires the divider's parent layout to give margin
        // params. The params object is assigned back so the view applies the new margins.
        val params = view_space_divider!!.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, Utils.dpToPx(16), 0, Utils.dpToPx(16))
        view_space_divider!!.layoutParams = params

        orderDetailsViewModel.onCanceledOrderDetailsScreenLoaded(order)
        cardView?.visibility = View.VISIBLE

    }


    /**
     * Decides whether the chat entry and call icon show, checking in this order. If chatIntentFlag
     * is false, both are hidden. An enabled chat config shows them. orderStatusRefreshed shows
     * them too. Otherwise a Firebase listener on chats/<orderId> decides from the children it
     * reports. supportOnly equal to 1 keeps the call icon hidden whenever the chat entry shows.
     */
    private fun setupChatListener(supportOnly: Int) {
        if (chatIntentFlag) {
            val chatConfig = selectedOrder.chatConfig
            if (chatConfig != null && chatConfig.isEnabled) {
                setCallVisibility(View.VISIBLE, supportOnly)
            } else if (orderStatusRefreshed) {
                setCallVisibility(View.VISIBLE, supportOnly)
            } else {
                val currentSelectCountry = orderDetailsViewModel.getCurrentSelectCountry()
                var databaseUrl = currentSelectCountry?.firebaseDatabaseUrl

                // The database URL comes from the currently selected country. A fixed default is
                // used when the country or its URL is null.
                if (databaseUrl == null) {
                    databaseUrl = "https://shop-db.example/"
                }

                val commentsReference =
                        FirebaseDatabase.getInstance(databaseUrl).reference
                                .child("chats")
                                .child(selectedOrder.orderId)

                // The previous listener is replaced on each call. Children that are added or changed with a
                // value show the chat entry; other events are ignored.
                chatReference?.let { ref -> chatListener?.let { ref.removeEventListener(it) } }
                chatReference = commentsReference
                chatListener = object : ChildEventListener {
                    override fun onCancelled(error: DatabaseError) {
                    }

                    override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                        setCallVisibility(
                                if (snapshot.value != null) View.VISIBLE else View.GONE, supportOnly
                        )
                    }

                    override fun onChildChanged(snapshot: DataSnapshot, s: String?) {
                        setCallVisibility(
                                if (snapshot.value != null) View.VISIBLE else View.GONE, supportOnly
                        )
                    }

                    override fun onChildMoved(
                            snapshot: DataSnapshot,
                            s: String?
                    ) {
                    }

                    override fun onChildRemoved(snapshot: DataSnapshot) {}
                }
                // A child listener gets onChildAdded for each child already under the node and
                // then for later ones. So an existing chat shows the entry soon after attaching.
                commentsReference.addChildEventListener(chatListener!!)
            }
        } else {
            setCallVisibility(View.GONE, supportOnly)
        }
    }

    /**
     * Rendering for step 0, which applyStepStatus picks for statuses 0, 8 and 10 on a confirmed
     * order. Step 1 is marked done with its bar at 30, and the edit button stays available.
     */
    private fun showWaitingConfirmationStep(order: Orders) {
        step1ImageView.setImageDrawable(okDrawable)
        step1TextView.text = ""
        step1ProgressBar.progress = 30
        Utils.tintProgress(
                step1ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        step1TriangleView.visibility = View.VISIBLE
        step1TriangleView.bringToFront()
        // Only an order with status 10 and deliveryType 1 gets the instant-order panel, the
        // alternative step title and the one-second countdown. All other orders in this step show
        // the waiting panel with the order's waitTitle.
        if (order.status == 10 && order.deliveryType == 1) {
            instantOrderLayout.visibility = View.VISIBLE
            step1TitleCTextView.setText(R.string.step_2_confirm)
            startCountdown()
        } else {
            step1TitleCTextView.setText(R.string.step_1_confirm)
            waitPackageLayout.visibility = View.VISIBLE
            waitTitleCTextView.text = order.waitTitle
            instantOrderLayout.visibility = View.GONE
        }
        // Starts watching the order's Firebase node for status changes. This relies on onCreate
        // having set ordersDatabaseRef and ordersChildListener, which it does whenever the order
        // id is present.
        checkOrderStatusValueFirebaseRealTimeDatabase(order)
        editOrderLayout.visibility = View.VISIBLE
    }

    /**
     * Rendering for step 2. All four step icons become checks, the first three bars are full, and
     * the marker sits under step 4. The rating section is shown, with its content chosen below.
     */
    private fun showDeliveryStep(orders: Orders) {
        step1ImageView.setImageDrawable(okDrawable)
        step1TextView.text = ""
        step2ImageView.setImageDrawable(okDrawable)
        step2TextView.text = ""
        step3ImageView.setImageDrawable(okDrawable)
        step3TextView.text = ""
        step4ImageView.setImageDrawable(okDrawable)
        step4TextView.text = ""

        step1ProgressBar.progress = 100
        step2ProgressBar.progress = 100
        step3ProgressBar.progress = 100
        Utils.tintProgress(
                step1ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        Utils.tintProgress(
                step2ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        Utils.tintProgress(
                step3ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        step4TriangleView.visibility = View.VISIBLE
        step4TriangleView.bringToFront()
        if (orders.reorderFlag != 1) {
            requestProductAgainLayout.visibility = View.VISIBLE
        } else {
            requestProductAgainLayout.visibility = View.GONE
        }
        rateOrderLayout.visibility = View.VISIBLE
        // The rating string becomes the bar value. For example, "4" gives a progress of 4.
        ratingBar.progress = orders.orderRate.toInt()
        // Three cases. A non-ratable order hides both the bar and the button. An order with rating
        // "0" and status 2 gets only the rate button. Any other order shows its existing rating on
        // the bar.
        if (!selectedOrder.isRatable) {
            ratingBar.visibility = View.GONE
            rateButton.visibility = View.GONE
        } else if (selectedOrder.orderRate == "0" &&
                selectedOrder.status == 2
        ) {
            ratingBar.visibility = View.GONE
            rateButton.visibility = View.VISIBLE
        } else {
            ratingBar.visibility = View.VISIBLE
            rateButton.visibility = View.GONE
        }
        cardView?.visibility = View.VISIBLE
    }

    /**
     * Rendering for step 1. It destructures the staff name, photo and mobile from the order's
     * staff details and role. Bars are set to 100, 100 and 30, with the marker under step 3. It
     * shows the delivering texts and the staff photo, and notes that editing is too late.
     */
    private fun showConfirmedStep(order: Orders) {
        val (staffName, _, _, staffPhoto, staffMobile) =
                Utils.getStaffInfo(order.staffDetails, order.staffRole)
        step1ImageView.setImageDrawable(okDrawable)
        step1TextView.text = ""
        step2ImageView.setImageDrawable(okDrawable)
        step2TextView.text = ""
        step3ImageView.setImageDrawable(okDrawable)
        step3TextView.text = ""

        step1ProgressBar.progress = 100
        step2ProgressBar.progress = 100
        step3ProgressBar.progress = 30
        Utils.tintProgress(
                step1ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        Utils.tintProgress(
                step2ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        Utils.tintProgress(
                step3ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        step3TriangleView.visibility = View.VISIBLE
        step3TriangleView.bringToFront()
        shopperDeliveryTitleCTextView.text = order.deliveringText
        shopperDeliveryMsgCTextView.text = getString(R.string.delivery_deliver_your_order, staffName)
        // A photo string that is not a valid URI is logged and replaced by null. The image loader
        // then receives null.
        val shopperPhotoUrl: URI? = try {
            URI(staffPhoto)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            null
        }
        ImageLoader.loadStaffPhoto(this, shopperPhotoUrl, shopperPhotoImageView)
        shoppingDeliveryLayout.visibility = View.VISIBLE
        editOrderNotAvailableCTextView.text = lateEditText
        editOrderNotAvailableCTextView.visibility = View.VISIBLE
        // The dial intent only fills in the number as tel:<mobile>. The user still has to place
        // the call.
        callImageView.setOnClickListener {
            val intent = Intent("android.intent.action.DIAL")
            intent.data = Uri.parse("tel:$staffMobile")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        // With a chat config, its enabled flag decides visibility. Without one, the chat entry is
        // shown. In both cases supportOnly equal to 1 keeps the call icon hidden.
        if (order.chatConfig != null) {
            setCallVisibility(if (!order.chatConfig.isEnabled) View.GONE else View.VISIBLE, order.isOrderSupportOnly)
        } else {
            setCallVisibility(View.VISIBLE, order.isOrderSupportOnly)
        }
    }

    /**
     * Binds the order totals to a new OrderTotalAdapter on every call. A null list leaves whatever
     * adapter was set before.
     */
    private fun showProductList(list: List<TotalItem>?) {
        try {
            AppLog.debug(list.toString())
            if (list != null) {
                val adapter = OrderTotalAdapter(this)
                allOrderTotalRecyclerView!!.adapter = adapter
                adapter.setItems(list)
                adapter.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Rendering for step -1, an unconfirmed order that is not in status 3. It shows the confirm
     * panel, the customer-care link and the edit button. The user's mobile is added to the confirm
     * message only when it is non-empty.
     */
    private fun showNotConfirmedStep(order: Orders) {
        step1TriangleView.visibility = View.VISIBLE
        confirmOrderLayout.visibility = View.VISIBLE
        connectCustomerCareLayout.visibility = View.VISIBLE
        editOrderLayout.visibility = View.VISIBLE
        val userMobile: CharSequence? = UserSession.getUser().userMobile
        if (!userMobile.isNullOrEmpty()) {
            confirmTitleCTextView.text = confirmOrderMsg + " " + UserSession.getUser().userMobile
        }
        connectCustomerCareLayout.setOnClickListener {
            val chatIntent =
                    Intent(this@OrderFullDetailActivity, CustomerSupportActivity::class.java)
            chatIntent.putExtra("ORDER_ID", selectedOrder.orderId)
            chatIntent.putExtra(
                    Constants.SOURCE,
                    orderInfoTag
            )
            startActivity(chatIntent)
        }
    }

    /**
     * Fills the address card. Gravity follows the app's text direction, and the detail line is
     * built by the view model from the address type.
     */
    private fun bindAddress(address: Address) {
        streetTextView.gravity = AppController.textGravity
        labelTextView.gravity = AppController.textGravity
        infoTextView.gravity = AppController.textGravity
        streetTextView.text = address.street
        labelTextView.text = address.title
        infoTextView.text = orderDetailsViewModel.getAddressTypeDetailedMessage(address)
    }

    /**
     * Switches between the inside and outside order headers. Hiding the inside header also hides
     * the edit button. In this class it is only called with true, from bindOrderData.
     */
    private fun setStatusHeaderVisible(visible: Boolean) {
        if (visible) {
            orderStatusHeaderInside.visibility = View.VISIBLE
            orderStatusHeaderOutside.visibility = View.GONE
        } else {
            orderStatusHeaderInside.visibility = View.GONE
            orderStatusHeaderOutside.visibility = View.VISIBLE
            editOrderLayout.visibility = View.GONE
        }
    }

    /**
     * Rendering for step 4. Steps 1 and 2 are done, the bar values are 100 and 30, and the marker
     * sits under step 2. The shopper panel shows staff name and photo. What follows depends on
     * whether a replacement is still pending.
     */
    private fun showPreparingStep(order: Orders) {
        val (staffName, _, _, staffPhoto, staffMobile) =
                Utils.getStaffInfo(order.staffDetails, order.staffRole)
        step1ImageView.setImageDrawable(okDrawable)
        step1TextView.text = ""
        step2ImageView.setImageDrawable(okDrawable)
        step2TextView.text = ""

        step1ProgressBar.progress = 100

        step2ProgressBar.progress = 30
        Utils.tintProgress(
                step1ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        Utils.tintProgress(
                step2ProgressBar,
                AppController.storeColorSchema().mainColor
        )

        step2TriangleView.visibility = View.VISIBLE
        shoppingDeliveryLayout.visibility = View.VISIBLE
        shopperDeliveryTitleCTextView.text = order.shoppingText
        shopperDeliveryMsgCTextView.text = getString(R.string.shopper_prepare_your_order, staffName)
        val shopperPhotoUrl: URI?
        shopperPhotoUrl = try {
            URI(staffPhoto)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            null
        }
        ImageLoader.loadStaffPhoto(this@OrderFullDetailActivity, shopperPhotoUrl, shopperPhotoImageView)

        Calendar.getInstance()
        // Gson returns null for null JSON, so an order without replacement data takes the else
        // branch below.
        val replacement = Gson().fromJson(order.replacementJson,
                OrderReplacement::class.java)

        callImageView.setOnClickListener {
            val intent = Intent("android.intent.action.DIAL")
            intent.data = Uri.parse("tel:$staffMobile")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        // A pending replacement (not done, not expired) shows its progress bar and the button to
        // review it, and switches the title to the waiting-for-replacement text. The countdown
        // tick then fills the message line with the remaining time.
        if (replacement != null && !replacement.done && !replacement.expired) {
            replacementProgressBar!!.visibility = View.VISIBLE
            viewReplacementButton!!.visibility = View.VISIBLE
            shopperDeliveryTitleCTextView.text = order.shoppingText
            editOrderNotAvailableCTextView.visibility = View.GONE
            // Replaces the title set two lines above, so the replacement text is what shows.
            shopperDeliveryTitleCTextView.text = getString(R.string.shopper_replacement_wait_your_order, staffName)
            viewReplacementButton!!.setOnClickListener {
                val intent = Intent(
                        this@OrderFullDetailActivity,
                        OrderReplacementActivity::class.java
                )
                intent.putExtra(Constants.ORDER_ID, order.orderId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(
                        R.anim.slide_in_from_bottom,
                        R.anim.stay
                )
            }
        } else {
            // Without a pending replacement, the too-late-to-edit packaging note is shown. The
            // call icon is hidden when the order is support-only or its chat is disabled.
            shopperDeliveryTitleCTextView.text = order.shoppingText
            shopperDeliveryMsgCTextView.text = getString(R.string.shopper_prepare_your_order, staffName)
            editOrderNotAvailableCTextView.text = lateEditPackagingText
            editOrderNotAvailableCTextView.visibility = View.VISIBLE
            if (order.chatConfig != null) {
                callImageView.visibility = if (order.isOrderSupportOnly == 1
                        || !order.chatConfig.isEnabled
                ) View.GONE else View.VISIBLE
            } else {
                callImageView.visibility =
                        if (order.isOrderSupportOnly == 1) View.GONE else View.VISIBLE
            }
            replacementProgressBar!!.visibility = View.GONE
            viewReplacementButton!!.visibility = View.GONE
        }
    }

    /**
     * Shows a single-button alert naming the order's store. It is used when the reorder item check
     * fails or reports the items as invalid.
     */
    private fun showInvalidReorderDialog() {
        AppLog.debug("showNotValidReorderDialog > true")
        val dialogBuilder = DialogBuilder(this)
        dialogBuilder
                .setLayout(R.layout.dialog_main_ui)
                .setTitle(getString(R.string.alert))
                .setMessage(getString(R.string.invalid_reorder) + ": " + selectedOrder.storeName)
                .setCancelable(true)
                .setPositiveText(getString(R.string.accept))
                .setNegativeButtonVisibility(View.GONE)
                .setOnPositiveClick { dialogBuilder.dialog.dismiss() }
                .build().show()
    }

    /**
     * Shows a blocking but cancelable spinner. observeReorder and the freelancer observers close
     * it through dismissWaitDialog.
     */
    private fun showWaitDialog() {
        progressDialog = ProgressDialog.show(
                this,
                "", resources.getString(R.string.waitlabel),
                true
        )
        progressDialog?.setCancelable(true)
    }

    /**
     * Rendering for step 9. Steps 1 and 2 are marked done with bars at 100 and 30. The
     * waiting-for-delivery panel is shown, and its support link opens CustomerSupportActivity with
     * this order's id.
     */
    private fun showShoppingStep() {
        step1ImageView.setImageDrawable(okDrawable)

        step1TextView.text = ""
        step2ImageView.setImageDrawable(okDrawable)
        step2TextView.text = ""

        step1ProgressBar.progress = 100
        step2ProgressBar.progress = 30
        Utils.tintProgress(
                step1ProgressBar,
                AppController.storeColorSchema().mainColor
        )
        Utils.tintProgress(
                step2ProgressBar,
                AppController.storeColorSchema().mainColor
        )

        step2TriangleView.visibility = View.VISIBLE
        waitingForDeliveryLayout.visibility = View.VISIBLE
        talkToCustomerSupportLayout.setOnClickListener {
            val chatIntent =
                    Intent(this@OrderFullDetailActivity, CustomerSupportActivity::class.java)
            chatIntent.putExtra("ORDER_ID", selectedOrder.orderId)
            chatIntent.putExtra(
                    Constants.SOURCE,
                    orderInfoTag
            )
            startActivity(chatIntent)
        }
    }

    /**
     * The chat entry always takes the given visibility. The call icon shows only when that
     * visibility is VISIBLE and supportOnly is not 1. For example, (VISIBLE, 1) shows the chat
     * entry and hides the call icon, while (GONE, 0) hides both.
     */
    private fun setCallVisibility(visibility: Int, supportOnly: Int) {
        chatInsideLayout.visibility = visibility
        if (visibility == View.VISIBLE) {
            callImageView.visibility = if (supportOnly == 1) View.GONE else View.VISIBLE
        } else {
            callImageView.visibility = visibility
        }
    }

    /**
     * Full render pass for one order, run after every successful load or freelancer retry. It sets
     * the header and delivery line, runs applyStepStatus, loads the store logo, rebuilds the
     * product and totals adapters and rewires the click handlers. It then updates the invoice and
     * payment rows, the unseen badges and the rate prompt. The parameter is force-unwrapped, so it
     * must not be null.
     */
    private fun bindOrderData(order: Orders?) {
        AppLog.debug("loadOrderData() called with: SelectedOrder = [" + order!!.orderId + "]")
        setStatusHeaderVisible(true)
        orderNumberTextViewInside.text = "#" + order.orderId
        orderDateTextViewInside.text = (orderedText + " " + DateFormatter.format(order.createTime, this))
        // deliveryType 1 shows the order's instant message. Other types show the ordered time
        // slot's description after the "delivery" label.
        if (order.deliveryType == 1) {
            orderDeliveryTimeTextViewInside.text = order.instantMessage
        } else {
            val timeSlot: TimesItem = order.timeSlot
            orderDeliveryTimeTextViewInside.text = (theDeliveryText + " " + timeSlot.getFinalTimeSlotDescription("", "", true))
        }

        applyStepStatus(order)

        storeNameTextView.text = order.storeName

        val photoUrl = order.logo
        AppLog.debug("store_logostore_logo $photoUrl")
        try {
            // Spaces are escaped before parsing, so "my logo.png" becomes "my%20logo.png" and the
            // URI constructor does not throw. Other invalid characters still end in the logged
            // catch.
            val url = photoUrl
                    .replace(" ", "%20")
            ImageLoader.loadStoreLogo(this, URI(url), storeLogoImageView)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        rowItems = OrderDatabase.getOrderItems(order.productsJson, order.storeId)
        productsAdapter = OrderProductsAdapter(
                this,
                rowItems,
                removePrices,
                order
        )
        allProductsRecyclerView.adapter = productsAdapter
        allProductsRecyclerView.isNestedScrollingEnabled = false
        // The target depends on chatIntentFlag at click time. When false, customer support opens.
        // When true and the id is present, the order chat opens.
        contactUsLinear.setOnClickListener {
            if (!chatIntentFlag) {
                val chatIntent =
                        Intent(this@OrderFullDetailActivity, CustomerSupportActivity::class.java)
                chatIntent.putExtra("ORDER_ID", order.orderId)
                chatIntent.putExtra(
                        Constants.SOURCE,
                        orderInfoTag
                )
                startActivity(chatIntent)
            } else if (order.orderId != null) {
                val startIntent = ChatActivity.getStartIntent(this@OrderFullDetailActivity, order.orderId)
                startIntent.putExtra("source", orderInfoTag)
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(startIntent)
            }
        }
        confirmationPaymentTitle!!.text = order.payment.title
        invoiceLayout!!.setOnClickListener {
            startActivity(WebViewActivity.newIntent(this@OrderFullDetailActivity, false, "", paymentLinkText, false))
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
        }
        // Clicks on "view all products" are throttled to one per 5 seconds
        val viewAll = viewAllProductsTextView
        // The collector runs in lifecycleScope, so it stops when the activity is destroyed.
        if (viewAll != null) {
            viewAllClicksJob?.cancel()
            viewAllClicksJob = viewAll.clicks()
                    .throttleFirst(TimeUnit.SECONDS.toMillis(5L))
                    .onEach {
                        val intent = Intent(
                                this@OrderFullDetailActivity,
                                ViewAllOrderProductsActivity::class.java
                        )
                        intent.putExtra(
                                "removePrices",
                                removePrices
                        )
                        intent.putExtra("SHARED_ORDERS", order)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
                    }
                    .launchIn(lifecycleScope)
        }
        // paymentLinkText is set from the response before this method runs. After a freelancer
        // retry it keeps the previous value.
        if (paymentLinkText.isNullOrEmpty()) {
            invoiceLayout!!.visibility = View.GONE
        } else {
            invoiceLayout!!.visibility = View.VISIBLE
        }
        updateUnseenCount(order.orderId)
        showProductList(order.totals)

        // The payment row only shows when the payment carries a non-empty message.
        if (order.payment.message.isNullOrEmpty()
        ) {

            paymentLayout.visibility =
                    View.GONE

        } else
            paymentLayout.visibility =
                    View.VISIBLE


        // An unrated order with status 2 posts a rate event tagged with this class.
        // onShowRateFragmentEvent receives it and opens the rating screen unless skipRatePopup is
        // set, and every rebind posts it again.
        if (order.orderRate == "0" &&
                order.status == 2
        ) {
            EventBus.getDefault().post(ShowRateFragmentEvent(order.orderId, tag))
        }
    }

    /**
     * Instant-order countdown, in seconds: createTime is compared against the current time divided
     * by 1000. Example: createTime 1,000,000, waitingMinutes 5 and now 1,000,130,000 ms. timeLeft
     * is 1,000,300 − 1,000,130 = 170, so the wheel text reads "02:50".
     */
    private fun updateCountdown(currentTime: Long) {
        if (::selectedOrder.isInitialized && selectedOrder.status == 10 && selectedOrder.deliveryType == 1) {
            val timeLeft = selectedOrder.createTime + selectedOrder.waitingMinutes * 60 - currentTime / 1000
            val minuteText = (timeLeft / 60 % 60).toInt()
            val secondsText = (timeLeft % 60).toInt()
            // Once time is up, the wheel is drawn full and red, the finish panel and timeout text
            // appear, the text reads 00:00, and stopCountdown is called.
            if (timeLeft <= 0L) {
                instantOrderTimeFinishLayout.visibility = View.VISIBLE
                progressWheel.setProgress(360)
                progressWheel.setBarColor(progressRedColor)
                progressBarTitleTextView.text = searchTitleFinishText
                progressBarTitleTextView.text = selectedOrder.timeoutText
                progressBarSubtitleTextView.text =
                        searchSubtitleFinishText
                progressBarTitleTextView.setTextColor(progressRedColor)
                progressWheel.setText("00:00")
                stopCountdown()
            } else {
                // Continuing the example, 170 × 360 / 300 = 204 degrees remain, so the wheel's
                // progress is 360 − 204 = 156.
                val endProgress = (timeLeft * 360 / (selectedOrder.waitingMinutes * 60)).toInt()
                progressWheel.setProgress(360 - endProgress)
                progressWheel.setBarColor(progressOrangeColor)
                progressWheel.setRimColor(progressGrayColor)
                progressBarTitleTextView.text = selectedOrder.searchText

                progressBarSubtitleTextView.text =
                        searchSubtitleText
                progressBarTitleTextView.setTextColor(black87Color)
                progressWheel.setText(String.format(
                        Locale.ENGLISH,
                        "%02d:%02d", minuteText, secondsText
                ))
            }
        } else {
            // Any order that is not an instant order in status 10 leads straight to stopCountdown.
            stopCountdown()
        }
    }

    /**
     * Replacement countdown, in milliseconds. For example, end − now = 3,725,000 gives hours 1,
     * minutes 2 and seconds 5, shown as "01:02:05". With 125,000 the hours are 0, so it shows
     * "02:05". The bar's maximum is the full replacement span and its progress is the elapsed
     * part.
     */
    private fun updateReplacementCountdown() {
        val instance = Calendar.getInstance()
        mReplacement = Gson().fromJson(selectedOrder.replacementJson, OrderReplacement::class.java)
        val timeLeft = mReplacement.end_time - instance.timeInMillis
        val totalTime = mReplacement.end_time - mReplacement.start_time
        val seconds = (timeLeft / 1000).toInt() % 60
        val minutes = (timeLeft / 60000 % 60).toInt()
        val hours = (timeLeft / 3600000 % 24).toInt()
        // When the replacement time has run out, its bar and button are hidden and the message
        // reverts to the staff-preparing text.
        if (timeLeft <= 0L) {
            val staffInfo = Utils.getStaffInfo(selectedOrder.staffDetails, selectedOrder.staffRole)
            replacementProgressBar!!.visibility = View.GONE
            viewReplacementButton!!.visibility = View.GONE
            shopperDeliveryMsgCTextView.text = getString(R.string.shopper_prepare_your_order, staffInfo.staff_name)
        } else {
            replacementProgressBar!!.max = totalTime.toInt()
            replacementProgressBar!!.progress = (totalTime - timeLeft).toInt()
            if (hours > 0) {
                val remainTime = getString(R.string.shopper_replacement_remain_time)
                val time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
                shopperDeliveryMsgCTextView.text = "$remainTime $time"
            } else {
                val remainTime = getString(R.string.shopper_replacement_remain_time)
                val time = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
                shopperDeliveryMsgCTextView.text = "$remainTime $time"
            }
        }
    }

    /**
     * Wires the four detail and freelancer LiveData streams. These are registered at the end of
     * onCreate, before onResume starts the first load.
     */
    private fun observeViewModel() {
        orderDetailsViewModel.orderProductsResult.observe(this) { response ->
            try {
                AppLog.trace("orders_ids response > :" + response.body)
                // A null success flag throws here. A false one skips the binding and only hides
                // the loading overlay and the refresh spinner.
                if (response.success!!) {
                    swipeRefreshLayout.isRefreshing = false
                    val orders = response.body?.orders
                    // Only the first order of a non-empty list is used. An empty or null list
                    // leaves the screen as it was, apart from the loading and refresh state.
                    if (!(orders == null || orders.isEmpty())) {
                        val order = orders[0]
                        orderProducts = order.products
                        // The response is written to OrderDatabase first and then read back. So
                        // selectedOrder is the stored form, with subStatus and the details note
                        // copied from the response onto it.
                        OrderDatabase.insertOrder(order)
                        OrderDatabase.updateOrderProducts(order, JSONArray(Gson().toJson(order.products)))
                        bindAddress(order.deliveryAddress)
                        selectedOrder = OrderDatabase.getOrderFromDataBase(order.orderId)
                        selectedOrder.subStatus = order.subStatus
                        selectedOrder.orderDetailsNote = order.orderDetailsNote
                        paymentLinkText = order.finalInvoiceLink
                        // The Pay now row follows the stored order's paymentLink. openPaymentLink
                        // reads the same field.
                        if (selectedOrder.paymentLink.isNullOrEmpty()) {
                            payNowLayout.visibility = View.GONE
                        } else {
                            payNowLayout.visibility = View.VISIBLE
                        }
                        orderIdField = selectedOrder.orderId
                        bindOrderData(selectedOrder)
                        OrderTracker.getInstance().trackOrderDetailsViewed(
                                selectedOrder.orderId,
                                selectedOrder.storeId,
                                selectedOrder.status
                        )
                        loadingLayout.visibility = View.GONE
                        orderDetailsLayout.visibility = View.VISIBLE
                    }
                }
                loadingLayout.visibility = View.GONE
                swipeRefreshLayout.isRefreshing = false
            } catch (e: JSONException) {
                e.printStackTrace()
                loadingLayout.visibility = View.GONE
                swipeRefreshLayout.isEnabled = false
            }
        }
        // On a load error the screen keeps its current views and disables refresh. selectedOrder
        // is re-read from the local database using the intent's order id.
        orderDetailsViewModel.orderProductsError.observe(this) { e ->
            AppLog.debug(e.toString())
            swipeRefreshLayout.isEnabled = false
            selectedOrder = OrderDatabase.getOrderFromDataBase(intent.getStringExtra("order_id"))
            AppLog.debug("Id: " + intent.getStringExtra("order_id"))
            loadingLayout.visibility = View.GONE
        }
        // A successful retry copies the new create time, waiting time and status onto
        // selectedOrder, with missing values becoming 0. It then rebinds the screen, which can
        // restart the countdown, and broadcasts OrderUpdatedEvent.
        orderDetailsViewModel.freelancerResult.observe(this) { result ->
            dismissWaitDialog(false)
            if (result?.success == true) {
                val data = result.body
                selectedOrder.setCreateTime(data?.time ?: 0L)
                selectedOrder.setWaitingTime(data?.waitingTime ?: 0)
                selectedOrder.setStatus(data?.status ?: 0)
                bindOrderData(selectedOrder)
                EventBus.getDefault().post(OrderUpdatedEvent(selectedOrder))
            }
        }
        // A failed retry closes the wait dialog and shows the try-again toast.
        orderDetailsViewModel.freelancerError.observe(this) { e ->
            AppLog.debug(e.toString())
            dismissWaitDialog(true)
        }
    }

    /**
     * Maps the order's status to a stepper step, then sets the chat flags. Statuses 8 and 10
     * become step 0. Any unconfirmed order becomes step -1, unless its status is 3. So status 10
     * on a confirmed order gives step 0, status 2 on an unconfirmed order gives step -1, and
     * status 3 stays 3 either way. Any other value shows only the reset stepper and keeps the
     * previous flag values.
     */
    private fun applyStepStatus(order: Orders) {
        AppLog.debug("changeStepStatus() called with: order = [" + order.orderId + "]order Status = [" + order.status + "]")
        resetSteps()
        var stepStatus = order.status
        // Nothing in this class sets the change-time button visible again after this hides it.
        if (order.canChangeTime != 1) {
            changeTimeLaterButton.visibility = View.GONE
        }
        AppLog.debug("changeStepStatus: stepStatus > $stepStatus")
        if (stepStatus == 8 || stepStatus == 10) {
            stepStatus = 0
        }
        if (order.isConfirmed == 0 && stepStatus != 3) {
            stepStatus = -1
        }
        AppLog.debug("changeStepStatus: stepStatus > $stepStatus")
        when (stepStatus) {
            -1 -> {
                showNotConfirmedStep(order)
                chatIntentFlag = false
                orderStatusRefreshed = false
            }
            0 -> {
                showWaitingConfirmationStep(order)
                chatIntentFlag = false
                orderStatusRefreshed = false
            }
            1 -> {
                showConfirmedStep(order)
                chatIntentFlag = true
                orderStatusRefreshed = true
            }
            2 -> {
                showDeliveryStep(order)
                chatIntentFlag = false
                orderStatusRefreshed = false
            }
            3 -> {
                showCompletedStep(order)
                chatIntentFlag = false
                orderStatusRefreshed = false
            }
            4 -> {
                showPreparingStep(order)
                chatIntentFlag = true
                orderStatusRefreshed = false
            }
            9 -> {
                showShoppingStep()
                chatIntentFlag = true
                orderStatusRefreshed = true
            }
        }
        // Runs after the flags are set for the chosen step, so the chat entry follows the step
        // just rendered.
        setupChatListener(order.isOrderSupportOnly)
    }

    /**
     * Returns every stepper widget and step-specific panel to its default. Each show*Step method
     * only turns on its own parts, so it depends on this reset having run first. Payment, chat and
     * call views are not touched here.
     */
    private fun resetSteps() {
        step1TextView.text = "1"
        step2TextView.text = "2"
        step3TextView.text = "3"
        step4TextView.text = "4"
        step1TitleCTextView.setText(R.string.step_1_confirm)
        step2TitleCTextView.setText(R.string.step_2_shopping)
        step3TitleCTextView.setText(R.string.step_3_delivery)
        step4TitleCTextView.setText(R.string.step_4_delivered)
        step1TitleCTextView.setTextColor(black87Color)
        step2TitleCTextView.setTextColor(black87Color)
        step3TitleCTextView.setTextColor(black87Color)
        step4TitleCTextView.setTextColor(black87Color)
        step1ImageView.setImageDrawable(stepDrawable)
        step2ImageView.setImageDrawable(stepDrawable)
        step3ImageView.setImageDrawable(stepDrawable)
        step4ImageView.setImageDrawable(stepDrawable)
        step1ProgressBar.progress = 0
        step2ProgressBar.progress = 0
        step3ProgressBar.progress = 0
        step1TriangleView.visibility = View.GONE
        step2TriangleView.visibility = View.GONE
        step3TriangleView.visibility = View.GONE
        step4TriangleView.visibility = View.GONE
        rateOrderLayout.visibility = View.GONE
        waitPackageLayout.visibility = View.GONE
        instantOrderTimeFinishLayout.visibility = View.GONE
        shoppingDeliveryLayout.visibility = View.GONE
        waitingForDeliveryLayout.visibility = View.GONE
        instantOrderLayout.visibility = View.GONE
        requestProductAgainLayout.visibility = View.GONE
        editOrderLayout.visibility = View.GONE
        editOrderNotAvailableCTextView.visibility = View.GONE
        confirmOrderLayout.visibility = View.GONE
        connectCustomerCareLayout.visibility = View.GONE
        layoutOrderStepperContainer.visibility = View.VISIBLE
    }

    /**
     * A null or empty payment link does nothing. Otherwise the link opens in the in-app web view
     * with the continue-payment title.
     */
    private fun openPaymentLink() {
        val paymentLink: CharSequence? = selectedOrder.paymentLink
        if (paymentLink == null || paymentLink.isEmpty()) {
            return
        }
        startActivity(
                WebViewActivity.newIntent(
                        this, false,
                        getString(R.string.continue_payment_title), selectedOrder.paymentLink, false
                )
        )
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
    }

    /**
     * Caches colors, drawables and strings used by the step renderers and the countdown. It must
     * run before any of them, and onCreate calls it before binding data. The check drawable is
     * tinted with the app's main color once, here.
     */
    private fun initDatabase() {
        pinkishGreyColor =
                ContextCompat.getColor(this, R.color.pinkish_grey)
        black87Color =
                ContextCompat.getColor(this, R.color.black_87)
        redPinColor =
                ContextCompat.getColor(this, R.color.red_pin)
        stepDrawable =
                ContextCompat.getDrawable(
                        this,
                        R.drawable.steppers_gray_full_circle
                )
        closeDrawable =
                ContextCompat.getDrawable(this, R.drawable.close_circle)
        okDrawable =
                ContextCompat.getDrawable(this, R.drawable.ok_done_check)
        okDrawable!!.setTint(Color.parseColor(AppController.appColorSchema().mainColor))
        cancelText = getString(R.string.step_5_cancel)
        orderInWayText = getString(R.string.order_in_way_tow_you)
        lateEditText =
                getString(R.string.your_order_delivery_now_late_for_edit)
        deliveryForOrderText = getString(R.string.delivery_for_order)
        lateEditPackagingText = getString(
                R.string.your_order_packaging_now_late_for_edit
        )
        searchTitleFinishText =
                getString(R.string.search_for_delivery_man_title_finish)
        searchSubtitleFinishText = getString(
                R.string.search_for_delivery_man_subtitle_finish
        )
        searchTitleText =
                getString(R.string.search_for_delivery_man_title)
        searchSubtitleText =
                getString(R.string.search_for_delivery_man_subtitle)
        confirmOrderMsg = getString(R.string.confirem_order_msg)
        theDeliveryText = getString(R.string.the_delivery)
        deliverInstantText = getString(R.string.deliver_instant_time)
        orderedText = getString(R.string.ordered)
        progressOrangeColor =
                ContextCompat.getColor(this, R.color.progress_orange)
        progressGrayColor =
                ContextCompat.getColor(this, R.color.progress_gray)
        progressRedColor =
                ContextCompat.getColor(this, R.color.progress_red)
        canceledRedColor =
                ContextCompat.getColor(this, R.color.canceled_red)
        greenLightColor =
                ContextCompat.getColor(this, R.color.green_light)
    }

    /**
     * Copies the old order's store identity into reorderStore, shows the wait dialog and asks the
     * view model to check the store's items. observeReorder handles the result.
     */
    private fun startReorder() {
        reorderStore.storeId = selectedOrder.storeId
        reorderStore.longitude = selectedOrder.storeLongitude
        reorderStore.latitude = selectedOrder.storeLatitude
        reorderStore.mixpanel_store_name = selectedOrder.mixpanelStoreName
        showWaitDialog()
        orderDetailsViewModel.loadItems(selectedOrder.storeId)
    }

    /**
     * A valid result makes reorderStore the selected and current store, using the currently
     * selected address. It saves that store id on the user, clears the cart, adopts the store's
     * color schema when present and adds each old product back. It then notifies cart listeners,
     * opens the user lists screen flagged as a reorder and closes this screen. An invalid or
     * unsuccessful result shows the invalid-reorder dialog, and a null result only closes the wait
     * dialog.
     */
    private fun observeReorder() {
        orderDetailsViewModel.itemResult.observe(this) { result ->
            dismissWaitDialog(false)
            if (result == null) {
                return@observe
            }
            if (result.success == true && result.body != null) {
                if (result.body!!.isValid) {
                    val entity: AddressEntity? = orderDetailsViewModel.getCurrentSelectedAddress()
                    val address: Address? = if (entity != null) {
                        AddressMapper.toAddress(entity)
                    } else {
                        null
                    }
                    OrderDatabase.setSelectedStore(reorderStore, address, "", false)
                    AppController.currentStore = reorderStore
                    val model: UserModel = UserSession.getUser()
                    model.currentActiveStore = AppController.currentStore!!.storeId
                    UserSession.saveUser(model)
                    OrderDatabase.clearCart()
                    if (reorderStore.storeStyle != null && reorderStore.storeStyle.colorSchema != null) {
                        AppController.colorSchema = reorderStore.storeStyle.colorSchema
                    }
                    // Each product goes back with its original quantity and its promotion auto-add
                    // quantity, for the same store and address.
                    val size = orderProducts!!.size
                    for (i in 0 until size) {
                        val product = orderProducts!![i]
                        val promotionAutoAddQuantity = orderProducts!![i].promotion_auto_add_quantity
                        OrderDatabase.addProductToCart(
                                product, product.item_quantity, 0, reorderStore.storeId, null,
                                reorderStore, address, promotionAutoAddQuantity
                        )
                    }
                    EventBus.getDefault().post(CartChangedEvent())
                    CartManager.reload()
                    val intent = Intent(this, AllUserListsActivity::class.java)
                    intent.putExtra("cameFromReorder", true)
                    startActivity(intent)
                    finish()
                } else {
                    showInvalidReorderDialog()
                }
            } else {
                showInvalidReorderDialog()
            }
        }
        // A failed item check prints the error, closes the wait dialog and shows the try-again
        // toast.
        orderDetailsViewModel.itemError.observe(this) { e ->
            e?.printStackTrace()
            dismissWaitDialog(true)
        }
    }

    /**
     * Puts the loading overlay on top and requests the order details. The outcome arrives through
     * the observers in observeViewModel.
     */
    fun loadOrder(orderId: String) {
        loadingLayout.visibility = View.VISIBLE
        loadingLayout.bringToFront()
        orderDetailsViewModel.getOrdersDetails(orderId)
    }

    /**
     * Closes the wait dialog if it is showing. When showError is true, a long try-again toast
     * follows, even if no dialog was open.
     */
    fun dismissWaitDialog(showError: Boolean) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
        if (showError) {
            Toast.makeText(this, resources.getString(R.string.try_again), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Removing before adding keeps a single registration on the order node, however often the
     * waiting step is rendered. Without a Firebase sign-in nothing is attached and only a log line
     * is written.
     */
    fun checkOrderStatusValueFirebaseRealTimeDatabase(order: Orders) {
        if (Utils.isFirebaseSignedIn()) {
            ordersDatabaseRef!!.removeEventListener(ordersChildListener!!)
            ordersDatabaseRef!!.addChildEventListener(ordersChildListener!!)
        } else {
            AppLog.debug("checkOrderStatusValueFirebaseRealTimeDatabase: User Not SignIn Firebase")
        }
    }

    /**
     * A cancellation reported for an order reloads that order, which renders the completed step
     * once the new status arrives.
     */
    override fun onOrderCancelled(orderId: String) {
        AppLog.debug("onOrderCancelled: Order Id-$orderId")
        loadOrder(orderId)
    }

    /**
     * Restores the skipRatePopup value saved in onCreate. When the screen was opened right after
     * placing an order ("add_order"), back goes to the orders list. Otherwise it broadcasts
     * OrderDetailsClosedEvent before finishing.
     */
    override fun onBackPressed() {
        Constants.skipRatePopup = flagL
        if (intent.getBooleanExtra("add_order", false)) {
            startActivity(
                    Intent(
                            this@OrderFullDetailActivity,
                            OrdersActivityTwo::class.java
                    )
            )
            finish()
        } else {
            EventBus.getDefault().post(OrderDetailsClosedEvent(true))
            finish()
        }
    }

    /**
     * Order matters here. The locale is applied before the layout is inflated, and the EventBus is
     * registered. The handler and the cached resources are created before any rendering. Views and
     * click handlers are bound next, then the Firebase order reference and a local copy of the
     * order. The payment link may open, and the LiveData observers are registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scrollable_tabs)
        EventBus.getDefault().register(this)
        activity = this
        // The global flag is read and then cleared, so it only affects the rate popup for the
        // activity that saw it.
        flagL = Constants.skipRatePopup
        Constants.skipRatePopup = false
        paymentLayout = findViewById(R.id.payment_layout)
        toolbar = findViewById(R.id.back_toolbar)
        toolbarBackTextView = toolbar.findViewById(R.id.action_bar_back_title)
        toolbarChatNumberTextView = findViewById(R.id.order_chat_number_inside)
        toolbarBackImageView = toolbar.findViewById(R.id.action_bar_back_icon)

        orderDetailsLayout = findViewById(R.id.order_details_layout)
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener(this)
        // Created on the main thread in onCreate, so the countdown runs on the UI thread. onStart
        // starts the tick only once this exists.
        handler = Handler()
        initDatabase()
        step1TextView = findViewById(R.id.step_1_textView)
        step2TextView = findViewById(R.id.step_2_textView)
        step3TextView = findViewById(R.id.step_3_textView)
        step4TextView = findViewById(R.id.step_4_textView)
        step1TitleCTextView = findViewById(R.id.step_1_title_textView)
        step2TitleCTextView = findViewById(R.id.step_2_title_textView)
        step3TitleCTextView = findViewById(R.id.step_3_title_textView)
        step4TitleCTextView = findViewById(R.id.step_4_title_textView)
        step1ImageView = findViewById(R.id.step_1_imageView)
        step2ImageView = findViewById(R.id.step_2_imageView)
        step3ImageView = findViewById(R.id.step_3_imageView)
        step4ImageView = findViewById(R.id.step_4_imageView)
        step1TriangleView = findViewById(R.id.step_1_triangle_view)
        step2TriangleView = findViewById(R.id.step_2_triangle_view)
        step3TriangleView = findViewById(R.id.step_3_triangle_view)
        step4TriangleView = findViewById(R.id.step_4_triangle_view)
        step1ProgressBar = findViewById(R.id.step_1_progressBar)
        step2ProgressBar = findViewById(R.id.step_2_progressBar)
        step3ProgressBar = findViewById(R.id.step_3_progressBar)
        layoutOrderStepperContainer = findViewById(R.id.layout_order_stepper_container)
        editOrderNotAvailableCTextView = findViewById(R.id.edit_order_not_available_textView)
        orderNumberTextViewInside = findViewById(R.id.order_number_textView_inside)
        orderDeliveryTimeTextViewInside =
                findViewById(R.id.order_delivery_time_textView_inside)
        orderNumberTextViewOutside = findViewById(R.id.order_number_textView_outside)
        orderDeliveryTimeTextViewOutside =
                findViewById(R.id.order_delivery_time_textView_outside)
        orderDateTextViewOutside = findViewById(R.id.order_date_textView_outside)
        orderDateTextViewInside = findViewById(R.id.order_date_textView_intside)
        shopperDeliveryTitleCTextView =
                findViewById(R.id.shopper_delivery_title_CTextView)
        shopperDeliveryMsgCTextView = findViewById(R.id.shopper_delivery_msg_CTextView)
        waitTitleCTextView = findViewById(R.id.wait_title_CTextView)
        waitMsgCTextView = findViewById(R.id.wait_msg_CTextView)
        progressBarTitleTextView =
                findViewById(R.id.progress_bar_title_textView)
        progressBarSubtitleTextView =
                findViewById(R.id.progress_bar_subtitle_textView)
        confirmTitleCTextView = findViewById(R.id.confirm_title_CTextView)
        replacementProgressBar =
                findViewById(R.id.replacement_delivery_progress)
        viewReplacementButton = findViewById(R.id.view_replacement)
        orderStatusHeaderInside =
                findViewById(R.id.order_status_header_inside_LinearLayout)
        orderStatusHeaderOutside = findViewById(R.id.order_status_header_outside)
        rateOrderLayout = findViewById(R.id.rate_order_linearLayout)
        rateButton = findViewById(R.id.rate_button)
        waitPackageLayout =
                findViewById(R.id.wait_package_linear_layout)
        instantOrderTimeFinishLayout =
                findViewById(R.id.instant_order_time_finish_linearLayout)
        confirmOrderLayout = findViewById(R.id.confirm_order_linearLayout)
        connectCustomerCareLayout =
                findViewById(R.id.connect_with_customer_care_linearLayout)
        shoppingDeliveryLayout =
                findViewById(R.id.shopping_delivery_layout)
        waitingForDeliveryLayout =
                findViewById(R.id.waiting_for_delivery_layout)
        orderUnseenMessagesTextView = findViewById(R.id.orderChatUnseenNumbers)

        instantOrderLayout =
                findViewById(R.id.instant_order_RelativeLayout)
        editOrderLayout = findViewById(R.id.edit_order_layout)
        requestProductAgainLayout =
                findViewById(R.id.reorder_layout)
        tryAgainInstantButton =
                findViewById(R.id.try_again_instant_CButton)
        changeTimeLaterButton =
                findViewById(R.id.change_time_later_CButton)
        talkToCustomerSupportLayout =
                findViewById(R.id.talk_to_customer_support_layout)
        view_space_divider = findViewById(R.id.view_space_divider)
        callImageView = findViewById(R.id.call_imageView)
        invoiceLayout = findViewById(R.id.invoice_layout)
        ratingBar = findViewById(R.id.rateBar)
        shopperPhotoImageView = findViewById(R.id.shopper_photo_SimpleDraweeView)
        progressWheel = findViewById(R.id.instant_order_progress_bar)
        storeLogoImageView = findViewById(R.id.store_logo)
        streetTextView = findViewById(R.id.ic__core_text_street)
        labelTextView = findViewById(R.id.ic__core_text_label)
        infoTextView = findViewById(R.id.ic__core_info)
        storeNameTextView = findViewById(R.id.store_name)
        allProductsRecyclerView = findViewById(R.id.all_products_item)
        contactUsLinear = findViewById(R.id.contact_us)
        needHelpImageView = findViewById(R.id.need_help_imageView)
        needHelpTextView = findViewById(R.id.need_help_textView)
        confirmationPaymentTitle = findViewById(R.id.confirmation_payment_title)
        viewAllProductsTextView = findViewById(R.id.view_all_products)
        mainScrollView = findViewById(R.id.productsScroll)
        loadingLayout = findViewById(R.id.loading_items_layout)
        allOrderTotalRecyclerView = findViewById(R.id.all_order_total_recycleview)
        chatInsideLayout = findViewById(R.id.chat_inside_layout)
        payNowLayout = findViewById(R.id.pay_now_layout)
        payNowButton = findViewById(R.id.pay_now)
        ratebarLayout = findViewById(R.id.ratebar_layout)
        toolbarBackImageView.setOnClickListener { onBackPressed() }
        cardView = findViewById(R.id.contactUsLayout)
        // Support-only orders open customer support, and other orders open the order chat.
        chatInsideLayout.setOnClickListener {
            if (selectedOrder != null && selectedOrder.orderId != null) {
                val intent = if (selectedOrder.isOrderSupportOnly == 1) {
                    Intent(this, CustomerSupportActivity::class.java)
                            .putExtra("ORDER_ID", selectedOrder.orderId)
                            .putExtra(Constants.SOURCE, orderInfoTag)
                } else {
                    ChatActivity.getStartIntent(this, selectedOrder.orderId)
                            .putExtra("source", orderInfoTag)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            }
        }
        // Reports the edit click with the opening source, then hands the current order to the edit
        // bottom sheet as a parcelable.
        editOrderLayout.setOnClickListener {
            orderDetailsViewModel.onEditOrderButtonClicked(selectedOrder, openedFrom)
            val bottomSheet = EditOrderBottomSheet()
            val bundle = Bundle()
            bundle.putParcelable("SHARED_ORDERS", selectedOrder)
            bottomSheet.arguments = bundle
            bottomSheet.show(supportFragmentManager, "Custom Bottom Sheet")
        }
        // Asks the view model for a new instant-order attempt. The freelancer observers apply the
        // result.
        tryAgainInstantButton.setOnClickListener {
            tryAgainInstantOrder(selectedOrder.orderId)
        }
        // Opens the time-slot picker with this order's id, delivery zone and delivery area.
        changeTimeLaterButton.setOnClickListener {
            val intent = Intent(this, TimeSlotsActivity::class.java)
            intent.putExtra("order_id", selectedOrder.orderId)
            intent.putExtra(Constants.DELIVERY_ZONE_ID, selectedOrder.deliveryZoneId)
            intent.putExtra(Constants.DELIVERY_AREA_ID, selectedOrder.deliveryAreaId)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
        }
        observeReorder()
        requestProductAgainLayout.setOnClickListener { startReorder() }
        rateButton.setOnClickListener {
            // Opens rating only for an unrated order in status 2, the same rule that makes this
            // button visible.
            if (selectedOrder.orderRate == "0" && selectedOrder.status == 2) {
                orderDetailsViewModel.trackRateOrderClicked(selectedOrder.orderId)
                val orderRateIntent =
                        Intent(this@OrderFullDetailActivity, OrderRateActivity::class.java)
                orderRateIntent.putExtra("ORDER_ID", selectedOrder.orderId)
                orderRateIntent.putExtra("fromOrder", true)
                orderRateIntent.putExtra(Constants.SOURCE, orderDetailsTag)
                startActivity(orderRateIntent)
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
            }
        }
        // Enable pull-to-refresh only while the scroll view is near its top
        mainScrollView.viewTreeObserver
                .addOnScrollChangedListener {
                    val scrollY = mainScrollView.scrollY
                    // For example, a scrollY of 12 keeps refresh enabled, while 45 disables it
                    // until the view is scrolled back up.
                    swipeRefreshLayout.isEnabled = scrollY < 30
                }

        val orderId = intent.getStringExtra("order_id")
        paymentLinkOpened = intent.getBooleanExtra("OpenPaymentLink", false)


        // Points at orders/<orderId> in the country's database. A null id leaves the reference
        // null.
        if (orderId != null) {
            val currentSelectCountry = orderDetailsViewModel.getCurrentSelectCountry()
            var databaseUrl = currentSelectCountry?.firebaseDatabaseUrl
            if (databaseUrl == null) {
                databaseUrl = "https://shop-db.example/"
            }
            val databaseReference: DatabaseReference =
                    FirebaseDatabase.getInstance(databaseUrl).reference
            ordersDatabaseRef = databaseReference.child("orders").child(orderId)
        }
        // A missing or blank id only shows an error toast. selectedOrder then stays unset.
        if (orderId == null || orderId.isBlank()) {
            Toast.makeText(
                    this,
                    getString(R.string.error_happen_try_again) + ", Error 026",
                    Toast.LENGTH_LONG
            ).show()
        } else {
            // The local copy gives the click handlers an order before the network load, started in
            // onResume, returns.
            selectedOrder = OrderDatabase.getOrderFromDataBase(intent.getStringExtra("order_id"))
            toolbarBackTextView.text = resources.getString(R.string.order_detail)

            // Only builds the status listener. It is attached later, when the waiting-confirmation
            // step is rendered.
            setupOrderListener()
            AppLog.debug("onResponse: Call getOrderDetails() from onCreate()")
        }

        // The payment page opens immediately with the locally stored link, before any network
        // response.
        if (paymentLinkOpened) {
            paymentLinkOpened = false
            openPaymentLink()
        }

        payNowButton.setOnClickListener { openPaymentLink() }
        ratebarLayout.setOnClickListener {
            orderDetailsViewModel.trackRateOrderClicked(selectedOrder.orderId)
            val orderRateIntent =
                    Intent(this@OrderFullDetailActivity, OrderRateActivity::class.java)
            orderRateIntent.putExtra("ORDER_ID", selectedOrder.orderId)
            orderRateIntent.putExtra("fromOrder", true)
            orderRateIntent.putExtra(Constants.SOURCE, orderDetailsTag)
            startActivity(orderRateIntent)
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
        }
        // Read after the click handlers are installed. The edit handler reads the field when
        // clicked, so it sees this value.
        openedFrom = intent?.getStringExtra("OpenedFrom");

        observeViewModel()
    }

    /**
     * Unregisters from the EventBus and detaches both Firebase listeners, so none call back into a
     * destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        ordersDatabaseRef?.let { ordersChildListener?.let { it1 -> it.removeEventListener(it1) } }
        chatReference?.let { ref -> chatListener?.let { ref.removeEventListener(it) } }

        super.onDestroy()
        flagX = false
    }

    /**
     * Reloads only when the event's id equals the currently shown order id. The reload itself uses
     * the intent's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadOrderDataEvent(loadOrderDataEvent: LoadOrderDataEvent) {
        AppLog.debug("onLoadOrderDataEvent() called with: loadOrderDataEvent = [" + loadOrderDataEvent.orderId + "], From Class [" + loadOrderDataEvent.fromClass + "]")
        if (loadOrderDataEvent.orderId == orderIdField) {
            AppLog.debug("onResponse: Call getOrderDetails() from onLoadOrderDataEvent()")
            val orderId = intent.getStringExtra("order_id")!!
            loadOrder(orderId)
        }
    }

    /**
     * Opens the markdown pricing-policy screen with the title and content carried by the current
     * order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenPrivacyPolicyInsideApp(event: OpenPrivacyPolicyInsideAppEvent?) {
        if (selectedOrder != null) {
            val pricingPolicyTitle: String? = selectedOrder.pricePolicy.title
            val pricingPolicyContent: String? = selectedOrder.pricePolicy.content
            PricingPolicyMarkDownActivity.start(
                    this,
                    pricingPolicyTitle,
                    pricingPolicyContent
            )
            this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
        }
    }

    /**
     * Reloads only when the page is scrolled to the very top and the intent carries a non-blank
     * id.
     */
    override fun onRefresh() {
        val orderId = intent.getStringExtra("order_id")
        if (mainScrollView.scrollY == 0 && orderId != null && !orderId.isBlank()) {
            loadOrder(orderId)
        }
    }

    /**
     * Reloads when the refreshed order has the same id as the shown one, ignoring case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshOrdersDataEvent(mRefreshOrdersData: RefreshOrdersDataEvent) {
        if (selectedOrder != null) {
            val replaceOrder = mRefreshOrdersData.order
            if (selectedOrder.orderId.equals(replaceOrder.orderId, true)) {
                loadOrder(replaceOrder.orderId)
            }
        }
    }

    /**
     * Every resume reloads the order. So returning from rating, editing, time slots or payment
     * shows fresh data.
     */
    override fun onResume() {
        orderIdField = intent.getStringExtra("order_id")
        if (orderIdField != null) {
            AppLog.debug("onResponse: Call getOrderDetails() from onResume()")
            loadOrder(orderIdField!!)
        }
        super.onResume()
    }

    /**
     * Opens rating only for this order's id, for events tagged with this class, and when the skip
     * flag is not set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRateFragmentEvent(showRateFragmentEvent: ShowRateFragmentEvent) {
        if (showRateFragmentEvent.orderId.equals(orderIdField, true) &&
                showRateFragmentEvent.fromClass.equals(tag, true) &&
                !Constants.skipRatePopup
        ) {
            val orderRateIntent =
                    Intent(this@OrderFullDetailActivity, OrderRateActivity::class.java)
            orderRateIntent.putExtra("ORDER_ID", selectedOrder.orderId)
            orderRateIntent.putExtra("fromOrder", true)
            orderRateIntent.putExtra(
                    Constants.SOURCE,
                    orderDetailsTag
            )
            startActivity(orderRateIntent)
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
        }
    }

    /**
     * Starts the one-second tick. Its first run stops nothing it has not started, and for orders
     * that need no countdown it only reschedules itself.
     */
    override fun onStart() {
        super.onStart()
        if (handler != null) {
            countdownRunnable.run()
        }
    }

    /**
     * Stops the tick and detaches the order-status listener while the screen is not visible. The
     * chat listener stays attached until it is replaced or the activity is destroyed.
     */
    override fun onStop() {
        super.onStop()
        handler?.removeCallbacks(countdownRunnable)
        ordersDatabaseRef?.let { ordersChildListener?.let { it1 -> it.removeEventListener(it1) } }
    }

    /**
     * Any such event reloads the order shown by this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateOrderDetailsInfoIfOpened(event: UpdateOrderDetailsInfoIfOpenedEvent?) {
        if (selectedOrder != null) {
            val orderId = intent.getStringExtra("order_id")!!
            loadOrder(orderId)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendDeleteOrderEvent(sendDeleteOrderEvent: SendDeleteOrderEvent) {
        throw NullPointerException()
    }

    /**
     * Refreshes the unseen-message badges for the currently shown order id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserChatUnSeenNumberEvent(event: UpdateUserChatUnSeenNumberEvent?) {
        updateUnseenCount(orderIdField)
    }

    /**
     * Runs the tick immediately, and the tick then schedules itself every second.
     */
    fun startCountdown() {
        countdownRunnable.run()
    }

    /**
     * Removes any pending tick from the handler.
     */
    fun stopCountdown() {
        handler!!.removeCallbacks(countdownRunnable)
    }

    private fun tryAgainInstantOrder(orderId: String) {
        orderDetailsViewModel.loadFreelancer(orderId)
    }

    // Reloads the order details when the "level" (status) node of the order changes in Firebase
    private fun setupOrderListener() {
        // Only a change to the "level" child matters. Its value is turned into a status code by
        // Orders.statusCodeOf. When that code differs from the shown status, a LoadOrderDataEvent
        // for this order is posted, and onLoadOrderDataEvent reloads the details. Any exception
        // here is printed and ignored.
        ordersChildListener = object : ChildEventListener {
            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                try {
                    AppLog.debug("dataSnapshot.String(): $s")
                    AppLog.debug("dataSnapshot.getKey(): " + dataSnapshot.key)
                    AppLog.debug("dataSnapshot: $dataSnapshot")
                    if (dataSnapshot.key.equals("level", true)) {
                        val level = dataSnapshot.value.toString()
                        AppLog.debug("$level ")
                        val status = Orders.statusCodeOf(level)
                        if (selectedOrder.status != status) {
                            EventBus.getDefault().post(LoadOrderDataEvent(selectedOrder.orderId, tag))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                AppLog.debug(databaseError.toString())
            }

            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
            }
        }
    }

    companion object {
        /**
         * Builds the launch intent with the extras this screen reads: the order id, whether it
         * follows placing an order, whether to open the payment link at once, and the opening
         * source.
         */
        @JvmStatic
        fun createIntent(
                contextLike: Context?,
                string: String?,
                fromOrder: Boolean,
                openPaymentLink: Boolean? = false,
                openedFrom: String
        ): Intent {
            val intent = Intent(contextLike, OrderFullDetailActivity::class.java)
            intent.putExtra("order_id", string)
            intent.putExtra("add_order", fromOrder)
            intent.putExtra("OpenPaymentLink", openPaymentLink)
            intent.putExtra("OpenedFrom", openedFrom)
            return intent
        }
    }
}
