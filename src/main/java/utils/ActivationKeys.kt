package utils

/** Keys of the preferences and intent extras that the login and address screens share. */
object ActivationKeys {
    const val CACHED_VALUE_KEY = "CACHED_VALUE"
    const val CURRENT_LOCATION_KIND = "current_location"
    const val IS_GUEST_EXTRA = "IS_GUEST"

    // The activation screen: resend deadlines and first-run mark in the preferences, its extras.
    const val callTimeKey = "ACTIVATION_CALL_TIME"
    const val smsTimeKey = "ACTIVATION_SMS_TIME"
    const val firstRunKey = "ACTIVATION_FIRST_RUN"
    const val timerStartKey = "ACTIVATION_TIMER_END"
    const val fromProfileKey = "FROM_PROFILE"
    const val profileMobileKey = "PROFILE_MOBILE"
    const val sourceScreenKey = "SOURCE_SCREEN"
    const val supportPhoneNumber = "8001240024"
}
