package com.norlaria.nanamarket.dynamicdeeplink.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.CustomerSupportActivity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.norlaria.nanamarket.AppController
import com.google.gson.Gson
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.store.model.Store
import storage.StoreDatabase
import kotlinx.coroutines.launch
import navigation.openStore
import events.OpenPrivacyPolicyInsideAppEvent
import org.greenrobot.eventbus.EventBus
import sa.pellario.store.domain.entity.StoreBrandEntity
import storemapping.StoreMapper
import com.norlaria.nanamarket.login.ActivationActivity
import com.norlaria.nanamarket.login.MobileNumberActivity
import com.norlaria.nanamarket.map.AddressMapsActivity
import com.norlaria.nanamarket.store.view.BrazeNewsActivity
import com.norlaria.nanamarket.user.view.InviteFriendsReferralActivity
import helpers.IntentHelper
import com.norlaria.nanamarket.order.OrdersActivityTwo
import com.norlaria.nanamarket_v2.presentation.order.orderRate.OrderRateActivity
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsActivity
import sa.pellario.home.presentation.HomeActivity
import sa.pellario.search.presentation.SearchStoreActivity
import sa.pellario.home.presentation.storeList.StoreListActionType
import sa.pellario.home.presentation.storeList.StoresListData
import utils.ActivationKeys
import y8.BrandStoresParams
import y8.DeepLinkParams
import y8.DeepLinkType
import y8.StoreListParams
import y8.StoresParams

/** Where the splash and the deep-link screens send the user. */
object DeepLinkViewHelper {

    /** Opens the home screen as the root of a new task. */
    fun openMainScreen(activity: Activity, fromDeepLink: Boolean) {
        HomeActivity.launch(activity)
    }

    /**
     * Follows LoginViewModel's navigation steps: 1 and 8 log in with a mobile number, 2 verifies
     * the device, 3 lets a guest pick a location, 4 opens the home screen. Other values stay put.
     */
    fun createNavigationObserver(activity: Activity) = Observer<Int?> { step ->
        when (step) {
            1, 8 -> activity.startActivity(Intent(activity, MobileNumberActivity::class.java))
            2 -> ActivationActivity.start2(activity, true)
            3 -> activity.startActivity(
                Intent(activity, AddressMapsActivity::class.java)
                    .putExtra("OPEN_FROM", activity.javaClass.simpleName)
            )
            4 -> openMainScreen(activity, false)
            else -> return@Observer
        }
        activity.finish()
    }

    /** Tells the user when a link could not be opened (a failed load or an unknown action). */
    fun dialogObserver(activity: DynamicLinkActivity) = Observer<Boolean> { failed ->
        if (!failed || activity.dialog?.isShowing == true) return@Observer
        activity.dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.deep_link_error)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Opens what a processed link leads to: the home screen with a business sector or with the
     * stores a brand, category or product link found, the address map for an address link, an
     * order's time slots for a time slot link, the store page for a store, retailer or market link (on its cart or custom
     * product for a cart or custom product link) and on its brand or category for a brand or category link naming the
     * store, a store's product details for a product link, the orders for an orders link, the content cards for a cards
     * link, the store's search for a search link, the invite screen for an invite or referral link, the order's rating for a rate
     * link naming its order (orderId), else the app's store page, a web page for a web view or terms link; a pricing policy link
     * asks the open order for its policy.
     */
    fun linkObserver(activity: Activity) = Observer<Pair<DeepLinkType, DeepLinkParams>> { (type, data) ->
        val home = Intent(activity, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        when (type) {
            DeepLinkType.BusinessSector -> activity.startActivity(home.putExtra("BUSINESS_SECTOR", data.params?.get("sectorId")))
            DeepLinkType.StoreList -> activity.startActivity(home.putExtra("STORES_DEEPLINK_RESPONSE", storesListData(data)))
            DeepLinkType.Address -> activity.startActivity(
                Intent(activity, AddressMapsActivity::class.java).putExtra("OPEN_FROM", activity.javaClass.simpleName)
            )
            DeepLinkType.TimeSlot -> activity.startActivity(
                Intent(activity, TimeSlotsActivity::class.java)
                    .putExtra(ActivationKeys.ORDER_ID, data.params?.get("orderId"))
                    .putExtra(ActivationKeys.LATITUDE, data.params?.get("latitude")?.toDoubleOrNull() ?: 0.0)
                    .putExtra(ActivationKeys.LONGITUDE, data.params?.get("longitude")?.toDoubleOrNull() ?: 0.0)
            )
            DeepLinkType.Contact -> activity.startActivity(Intent(activity, CustomerSupportActivity::class.java))
            DeepLinkType.Orders -> activity.startActivity(OrdersActivityTwo.createIntent(activity, true))
            DeepLinkType.Store, DeepLinkType.Market, DeepLinkType.Brand, DeepLinkType.Category -> return@Observer openCurrentStore(activity, data.params)
            DeepLinkType.Cards -> activity.startActivity(Intent(activity, BrazeNewsActivity::class.java))
            DeepLinkType.Product -> data.params?.get("store_id")?.let { storeId ->
                activity.startActivity(Intent(activity, ProductItemDetailsActivity::class.java)
                    .putExtra("product", Gson().toJson(data.product))
                    .putExtra("SHARED_STORE", Gson().toJson(StoreDatabase.getStore(storeId) ?: Store().apply { this.storeId = storeId })))
            }
            DeepLinkType.Search -> SearchStoreActivity.start(activity,
                data.params?.get("store_id")?.let { id -> StoreMapper().toStoreEntity(Store().apply { storeId = id }) },
                null, data.params?.get("search_text"), "Deeplink")
            DeepLinkType.Invite, DeepLinkType.Referral -> activity.startActivity(Intent(activity, InviteFriendsReferralActivity::class.java))
            DeepLinkType.Rate -> data.params?.get("orderId")?.let { orderId ->
                activity.startActivity(Intent(activity, OrderRateActivity::class.java).putExtra("ORDER_ID", orderId).putExtra("fromOrder", true))
            } ?: IntentHelper.rateApp(activity)
            DeepLinkType.WebView -> IntentHelper.openUrl(activity, data.params?.get("title").orEmpty(), data.params?.get("url").orEmpty())
            DeepLinkType.Terms -> (activity as? DynamicLinkActivity)?.let {
                IntentHelper.openUrl(activity, activity.getString(R.string.termofuse), it.deepLinkViewModel.getCurrentSelectCountry()?.termsOfUse.orEmpty())
            }
            DeepLinkType.PricingPolicy -> EventBus.getDefault().post(OpenPrivacyPolicyInsideAppEvent())
            else -> return@Observer
        }
        finish(activity)
    }

    /** The link's screen is open: a screen that only hands links on (ForgroundDeepLinkActivity) closes. */
    private fun finish(activity: Activity) {
        (activity as? DynamicLinkActivity)?.deepLinkViewModel?.finishEvent?.value = true
    }

    /**
     * Opens, for the active address, the store a link names (store_id; it becomes the current store) or else the one a
     * store, retailer or market link saved, on the category, brand, custom product or cart the link asks for.
     */
    private fun openCurrentStore(activity: Activity, params: Map<String, String>?) {
        val link = params.orEmpty()
        val store = link["store_id"]?.let { id -> StoreDatabase.getStore(id) ?: Store().apply { storeId = id } } ?: AppController.currentStore ?: return
        AppController.currentStore = store
        val host = activity as? DynamicLinkActivity ?: return
        host.lifecycleScope.launch {
            val address = host.deepLinkViewModel.getCurrentSelectedAddress() ?: return@launch
            host.openStore(StoreMapper().toStoreEntity(store), address, link["cat"] ?: link["main"], link["sub"], link["brand_id"]?.let(::StoreBrandEntity),
                link["action"] == DeepLinkType.AddCustomProduct.action, link["action"] == DeepLinkType.Cart.action)
            finish(host)
        }
    }

    private fun storesListData(data: DeepLinkParams): StoresListData = when (data) {
        is BrandStoresParams -> data.result.stores.orEmpty().let { stores ->
            val brand = data.result.brand
            StoresListData(brand?.title.orEmpty(), stores.size, stores, StoreListActionType.Brand(brand?.id.orEmpty()))
        }
        is StoreListParams -> StoresListData(data.category.title, data.stores.size, data.stores, StoreListActionType.Product(
            data.product?.pro_id, data.product?.title, data.product?.image, data.link))
        is StoresParams -> StoresListData("", data.stores.size, data.stores, StoreListActionType.Category(
            data.params?.get("cat"), data.params?.get("sub"), data.link))
        else -> StoresListData("", 0, emptyList(), StoreListActionType.Category(null, null, data.link))
    }

    fun openDeepLink(activity: DynamicLinkActivity, url: String) {
        activity.deepLinkViewModel.processLink(url)
    }
}
