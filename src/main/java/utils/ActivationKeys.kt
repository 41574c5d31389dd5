package utils

/** Keys of the preferences and intent extras that the login and address screens share. */
object ActivationKeys {
    const val CACHED_VALUE_KEY = "CACHED_VALUE"
    const val CURRENT_LOCATION_KIND = "current_location"
    const val IS_GUEST_EXTRA = "IS_GUEST"
}
