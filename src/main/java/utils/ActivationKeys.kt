package utils

import com.norlaria.nanamarket.address.model.Address

/** Keys of the preferences and intent extras that the login and address screens share. */
object ActivationKeys {
    const val CACHED_VALUE_KEY = "CACHED_VALUE"
    // The filter screen's category and section, and the filter it hands back.
    const val CATEGORY_ID_EXTRA = "CATEGORY_ID"
    const val SECTION_ID_EXTRA = "SECTION_ID"
    const val SORT_ORDER_EXTRA = "SORT_ORDER"
    const val BRANDS_EXTRA = "BRANDS"
    const val TYPES_EXTRA = "TYPES"
    // The order line of the product being edited in a shared order.
    var TEMP_ITEM_ID_ORDER: String? = null
    // The kind of the address that follows the device's position.
    const val CURRENT_LOCATION_KIND = "physical_location"
    const val IS_GUEST_EXTRA = "IS_GUEST"

    // Address kinds; the sheet and the list group the user's addresses by them.
    const val CURRENT_LOCATION = CURRENT_LOCATION_KIND
    const val KIND_CURRENT_LOCATION = CURRENT_LOCATION_KIND
    const val KIND_CITY = "city"
    const val KIND_STORE = "store"
    const val KIND_OTHER = "other"
    const val DEFAULT_ADDRESS_KIND = "default"
    const val defaultAddressKey = DEFAULT_ADDRESS_KIND
    const val newAddressKind = KIND_OTHER

    // Extras of the address map screen, under the names its callers use.
    const val FROM_CHECKOUT = "FROM_CHECKOUT"
    const val EXTRA_IS_CHECKOUT = FROM_CHECKOUT
    const val FROM_STORE_CONTEXT = "FROM_STORE_CONTEXT"
    const val HAS_ADDRESS = "HAS_ADDRESS"
    const val ADDRESS_TYPE = "ADDRESS_TYPE"
    const val EXTRA_ADDRESS_KIND = ADDRESS_TYPE
    const val IS_EDIT_ADDRESS = "IS_EDIT_ADDRESS"
    const val EXTRA_IS_EDIT_MODE = IS_EDIT_ADDRESS
    const val IS_SECONDARY_FLOW = "IS_SECONDARY_FLOW"
    const val EXTRA_IS_SELECTION_MODE = IS_SECONDARY_FLOW
    const val SELECTED_DISTRICT = "SELECTED_DISTRICT"
    const val FIRST_FORM_FLAG = FROM_CHECKOUT
    const val SECOND_FORM_FLAG = FROM_STORE_CONTEXT
    const val THIRD_FORM_FLAG = HAS_ADDRESS
    const val FOURTH_FORM_FLAG = IS_SECONDARY_FLOW
    const val FIFTH_FORM_FLAG = IS_EDIT_ADDRESS

    // Arguments of the address sheet.
    const val SELECTION_MODE = "SELECTION_MODE"
    const val SHOW_ADD_NEW = "SHOW_ADD_NEW"
    // Extras of the saved addresses screen: opened from the checkout, or to pick an address.
    const val CHECKOUT_MODE_EXTRA = FROM_CHECKOUT
    const val SELECTION_ALLOWED_EXTRA = SELECTION_MODE

    /** The address chosen for the order being checked out. */
    var TempSelectedAddressCheckout: Address? = null
    // The checkout's names for the address extras and kinds, and the promotions of its pre-order.
    const val FROM_CHECKOUT_KEY = FROM_CHECKOUT
    const val CURRENT_LOCATION_TYPE = CURRENT_LOCATION_KIND
    var TempPromotions = ArrayList<catalog.Promotion>()

    // The activation screen: resend deadlines and first-run mark in the preferences, its extras.
    const val callTimeKey = "ACTIVATION_CALL_TIME"
    const val smsTimeKey = "ACTIVATION_SMS_TIME"
    const val firstRunKey = "ACTIVATION_FIRST_RUN"
    const val timerStartKey = "ACTIVATION_TIMER_END"
    const val fromProfileKey = "FROM_PROFILE"
    const val profileMobileKey = "PROFILE_MOBILE"
    const val sourceScreenKey = "SOURCE_SCREEN"
    const val supportPhoneNumber = "8001240024"
    // The screen a screen was opened from, for its analytics.
    const val SOURCE = "source"

    // Extras of the time slots screen.
    const val ORDER_ID = "order_id"
    const val DELIVERY_ZONE_ID = "delivery_zone_id"
    const val DELIVERY_AREA_ID = "delivery_area_id"
    const val IS_TIME_SELECTABLE = "IS_TIME_SELECTABLE"
    const val LATITUDE = "latitude"
    const val LONGITUDE = "longitude"

    // Extras of the replacement checkout: the cart list and its store.
    const val CHECKOUT_ID = "checkout_id"
    const val CURRENT_CHECKOUT_ID = "current_checkout_id"

    /** The store's current promotion offers, as its screens loaded them. */
    @JvmField
    val PROMOTION_OFFERS = ArrayList<catalog.Promotion>()

    /** A time slot change's order and delivery point (ChangeTimeForOrderEvent). */
    const val EXTRA_FIRST = ORDER_ID
    const val EXTRA_SECOND = LATITUDE
    const val EXTRA_THIRD = LONGITUDE

    /** Set by a screen that asked for the order's rating itself: the next order details screen does not ask again. */
    var skipRatePopup = false

    // The list FavouritePastActivity opens with.
    const val ACTION_FAVOURITE = "ACTION_FAVOURITE"
    const val ACTION_PAST = "ACTION_PAST"
    const val ACTION_RECOMMENDED = "ACTION_RECOMMENDED"
}
