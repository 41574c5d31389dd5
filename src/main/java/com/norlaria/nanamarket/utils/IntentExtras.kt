package com.norlaria.nanamarket.utils

import utils.ActivationKeys

/** Values the screens hand on to each other. */
object IntentExtras {
    /** The language picked on the mobile number screen. */
    var choosedLanguage: String = "en"

    // The map pickers' extras, under the names the address screens put them (utils.ActivationKeys).
    const val IS_STORE_CHECKOUT = ActivationKeys.FROM_CHECKOUT
    const val HAS_STORE_CONTEXT = ActivationKeys.FROM_STORE_CONTEXT
    const val IS_EDIT_ADDRESS = ActivationKeys.HAS_ADDRESS
    const val IS_PRESELECTED = ActivationKeys.IS_SECONDARY_FLOW
    const val IS_NEW_ADDRESS = ActivationKeys.IS_EDIT_ADDRESS
    const val ADDRESS_KEY = ActivationKeys.ADDRESS_TYPE
    const val DEFAULT_ADDRESS_KEY = ActivationKeys.DEFAULT_ADDRESS_KIND
    const val AUTOCOMPLETE_ADDRESS = ActivationKeys.SELECTED_DISTRICT
    const val IS_DELIVERY = ActivationKeys.FROM_CHECKOUT
    const val HAS_STORE_SELECTION = ActivationKeys.FROM_STORE_CONTEXT
    const val IS_CURRENT_ADDRESS = ActivationKeys.HAS_ADDRESS
    const val IS_FROM_SEARCH = ActivationKeys.IS_SECONDARY_FLOW
    const val IS_FROM_CHECKOUT = ActivationKeys.IS_EDIT_ADDRESS
    const val ADDRESS_TITLE_KEY = ActivationKeys.ADDRESS_TYPE
    const val DEFAULT_ADDRESS_TITLE_KEY = ActivationKeys.DEFAULT_ADDRESS_KIND
    const val PLACE_ID = ActivationKeys.SELECTED_DISTRICT
}
