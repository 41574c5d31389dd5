package storage

import com.norlaria.nanamarket.AppController

/** What an account switch leaves in the preferences: that one is under way, and the user it started from. */
object UserStorage {
    private const val KEY_SWITCHING_ACCOUNT = "SWITCHING_ACCOUNT"
    private const val KEY_PREVIOUS_USER_ID = "PREVIOUS_USER_ID"

    fun setSwitchingAccount(switching: Boolean) =
        AppController.preferences.edit().putBoolean(KEY_SWITCHING_ACCOUNT, switching).apply()

    fun saveUserId(userId: String?) =
        AppController.preferences.edit().putString(KEY_PREVIOUS_USER_ID, userId).apply()
}
