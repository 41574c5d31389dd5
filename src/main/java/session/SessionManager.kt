/*
 * A single instance over shared preferences that keeps the used activation codes as a string set
 * and a guest flag. clearSession removes both keys.
 */
package session

import android.content.Context
import com.norlaria.nanamarket.AppController

/** The sign-in session kept across starts: the activation codes already used and whether the user is a guest. */
class SessionManager private constructor() {

    fun onActivationCodeUsed(code: String) {
        // The stored set is not changed in place. + builds a new set with the code added, because
        // a set returned by getStringSet must not be modified.
        val used = AppController.preferences.getStringSet(KEY_USED_CODES, emptySet())!!
        AppController.preferences.edit().putStringSet(KEY_USED_CODES, used + code).apply()
    }

    /**
     * Writes through the preferences file that the given context opens by
     * AppController.PREFERENCES_NAME in private mode. apply saves it asynchronously.
     */
    fun updateGuestState(isGuest: Boolean, context: Context) {
        context.getSharedPreferences(AppController.PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_GUEST, isGuest).apply()
    }

    fun clearSession() {
        AppController.preferences.edit().remove(KEY_USED_CODES).remove(KEY_GUEST).apply()
    }

    companion object {
        private const val KEY_USED_CODES = "USED_ACTIVATION_CODES"
        private const val KEY_GUEST = "IS_GUEST"
        /**
         * Created eagerly. The private constructor leaves getInstance as the only way to reach it.
         */
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
