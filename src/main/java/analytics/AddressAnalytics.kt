/*
 * Collects the app's address, store, product, banner, order and checkout events into one shared
 * logger that writes each event as a debug line tagged AddressAnalytics. Nothing is logged until
 * initRudder switches logging on. Every tracking method formats its arguments into a properties
 * string and passes it to the two-argument track. That method adds the country code, which
 * identifyUser sets and clearUserProperties clears. getInstance hands out one lazily created
 * instance.
 */
package analytics

import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import models.PromotionFilter
import android.content.Context
import android.util.Log
import com.norlaria.nanamarket.address.model.Address
import org.json.JSONArray

/**
 * Address and login events. The analytics SDK is not part of this build, so events go to the log
 * once initRudder has been called.
 */
class AddressAnalytics private constructor() {

    /**
     * Stays false until initRudder is called, and while false, track drops every event.
     */
    private var enabled = false
    /**
     * Appended to every logged event. It prints as "null" before identifyUser is called or after
     * clearUserProperties.
     */
    private var countryCode: String? = null

    /**
     * Turns logging on for good. Calling it again only logs the init line again.
     */
    fun initRudder(isDebug: Boolean, writeKey: String?, dataPlaneUrl: String?) {
        enabled = true
        Log.d(TAG, "init debug=$isDebug plane=$dataPlaneUrl")
    }

    /**
     * The country is stored first, so the identify line already carries it when logging is on.
     */
    fun identifyUser(context: Context, countryCode: String?) {
        this.countryCode = countryCode
        track("identify")
    }

    /** The signed-out user's properties are no longer sent. */
    fun clearUserProperties() {
        // Cleared before reset is logged, so the reset line itself shows country=null.
        countryCode = null
        track("reset")
    }

    fun trackLogin(activationCode: String, context: Context) = track("login")

    fun trackSkipLogin() = track("skip_login")

    fun trackSaveClicked() = track("address_save_clicked")

    /**
     * With addressId 7 and source "checkout", the line reads "address_selected country=<code> id=7
     * kind=<kind> source=checkout".
     */
    fun trackAddressSelected(address: Address, source: String) =
        track("address_selected", "id=${address.addressId} kind=${address.kind} source=$source")

    /**
     * Uses the same event name as trackAddressSelected but leaves out the source, so the two calls
     * cannot be told apart by name in the log.
     */
    fun logAddressSelected(address: Address) =
        track("address_selected", "id=${address.addressId} kind=${address.kind}")

    /**
     * The JSONArray is printed through its toString, which gives compact JSON text.
     */
    fun trackStores(sectorId: String?, stores: JSONArray) =
        track("stores_viewed", "sector=$sectorId stores=$stores")

    /** The time slots a screen offered: the first valid one's hours ahead, whether it is instant, how many are not valid. */
    fun track(source: String, firstValidInHours: Long, firstValidIsInstant: Boolean, invalidSlots: Int) =
        track("time_slots_viewed", "source=$source first_valid_hours=$firstValidInHours instant=$firstValidIsInstant invalid=$invalidSlots")

    /**
     * Logs a closed slot with the hours it had left and the coverage and store it belonged to.
     */
    fun logTimeSlotClosedEvent(slot: String?, instant: Boolean, remainTimeInHours: Long, coverageId: String?, storeId: String?) =
        track("time_slot_closed", "slot=$slot instant=$instant hours=$remainTimeInHours coverage=$coverageId store=$storeId")

    /**
     * Logs the source's value string. trackBannerClick below logs the same event name, but from a
     * title instead of an id.
     */
    fun logBannerClicked(link: String?, id: String, source: AddressSource, variant: String, containerId: String?, image: String?, position: Int) =
        track("banner_clicked", "id=$id link=$link source=${source.value} variant=$variant container=$containerId image=$image position=$position")

    fun logBannerViewed(link: String?, id: String, source: AddressSource, variant: String, containerId: String?, image: String?, position: Int, label: String) =
        track("banner_viewed", "id=$id link=$link source=${source.value} variant=$variant container=$containerId image=$image position=$position label=$label")

    /** The orders screen's section opened (in progress, past) and how the screen was reached. */
    fun logOrdersSection(section: String, action: String) = track("orders_section", "section=$section action=$action")
    fun trackOrder(orderId: String) = track("order_details_viewed", "order=$orderId")
    fun trackCancelOrder(screenName: String?, actionName: String?, category: String?, reason: String?) =
        track("cancel_order", "screen=$screenName action=$actionName category=$category reason=$reason")
    fun logProductDetailsViewed(product: Product, price: Double, isOffer: Boolean, addedFrom: String, promotionType: String,
                                filter: PromotionFilter?, storeId: String?, deepLink: String?) =
        track("product_details_viewed", "product=${product.pro_id} price=$price offer=$isOffer from=$addedFrom promotion=$promotionType store=$storeId link=$deepLink")
    fun trackPropertyValue(storeId: String) = track("store_opened", "store=$storeId")
    /**
     * landingSource defaults to null. A null id list prints as null, and an empty one prints as
     * [].
     */
    fun trackProductList(addressSource: String, landingSource: String? = null, unAvailableProductIds: List<String>?) =
        track("product_list_viewed", "source=$addressSource landing=$landingSource unavailable=$unAvailableProductIds")
    /**
     * isAdd picks the event name: favourite_added when true, favourite_removed when false.
     */
    fun trackFavouriteChange(product: Product, store: Store, isAdd: Boolean) =
        track(if (isAdd) "favourite_added" else "favourite_removed", "product=${product.pro_id} store=${store.storeId}")

    fun logCategoriesToggle(expanded: Boolean, title: String) = track("categories_toggle", "expanded=$expanded title=$title")

    /**
     * customerSelectedUniqueId is logged as position, and customerSelectedUniqueIdLocal as
     * section.
     */
    fun trackCategoryClicked(category: String?, categoryId: String, categoryName: String, customerSelectedUniqueId: Int,
                             customerSelectedUniqueIdLocal: String?, screenName: String?) =
        track("category_clicked", "category=$category id=$categoryId name=$categoryName position=$customerSelectedUniqueId " +
            "section=$customerSelectedUniqueIdLocal screen=$screenName")

    // The checkout's events
    fun logCheckoutViewed(hasAddress: Boolean, hasTimeSlot: Boolean) = track("checkout_viewed", "address=$hasAddress slot=$hasTimeSlot")

    /**
     * A null coupon prints as coupon=null.
     */
    fun applyCoupon(coupon: String?, name: String) = track("coupon_applied", "coupon=$coupon name=$name")

    fun logPointsUsed() = track("points_used")

    fun logPreOrder(orderId: String) = track("pre_order", "order=$orderId")

    fun logCartStatus(orderId: String?, status: String, message: String?) = track("cart_status", "order=$orderId status=$status message=$message")

    /**
     * Only the order id, store id, item count, total and payment link are written into the line.
     */
    fun logOrder(orderId: String, storeId: String, storeGroup: String, items: Int, slot: String, address: String, total: Double,
                 coupon: String, points: Boolean, instant: Boolean, extraFees: Double, paymentLink: String?, paymentMethod: Any?) =
        track("order_payment", "order=$orderId store=$storeId items=$items total=$total link=$paymentLink")

    /**
     * Logs the slot and coupon in addition to the order id, store id, item count and total.
     */
    fun logOrderPlaced(orderId: String, storeId: String, storeGroup: String, items: Int, slot: String, address: String, total: Double,
                       coupon: String, points: Boolean, instant: Boolean, extraFees: Double, prePaid: Boolean) =
        track("order_placed", "order=$orderId store=$storeId items=$items slot=$slot total=$total coupon=$coupon")

    /**
     * This overload is chosen by its Store argument. It logs store_viewed with the store id and
     * where the store was viewed from.
     */
    fun track(store: com.norlaria.nanamarket.store.model.Store, viewedFrom: String?) =
        track("store_viewed", "store=${store.storeId} from=$viewedFrom")

    /**
     * sourceName() returns the same value string that logBannerClicked logs.
     */
    fun trackBannerClick(title: String?, subtitle: String?, source: AddressSource, variant: String, container: String?, image: String?, position: Int) =
        track("banner_clicked", "title=$title source=${source.sourceName()} container=$container position=$position")

    /**
     * Every event passes through here. properties defaults to empty, which leaves a trailing
     * space, e.g. "points_used country=null ".
     */
    fun track(event: String, properties: String = "") {
        if (enabled) Log.d(TAG, "$event country=$countryCode $properties")
    }

    companion object {
        private const val TAG = "AddressAnalytics"
        /**
         * by lazy is synchronized by default, so concurrent first calls still share one instance.
         */
        private val shared by lazy { AddressAnalytics() }

        @JvmStatic
        fun getInstance(): AddressAnalytics = shared
    }
}
