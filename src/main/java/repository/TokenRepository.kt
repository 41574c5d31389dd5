/*
 * Stores one push token in a private SharedPreferences file, and token() is null until saveToken
 * has run. getInstance builds a single instance behind a double-checked lock on the volatile
 * field, holding only the application context.
 */
package repository

import android.content.Context

/** Keeps the device's latest push token, which the token sync uploads. */
class TokenRepository private constructor(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("push_token", Context.MODE_PRIVATE)

    fun saveToken(token: String) = preferences.edit().putString(KEY, token).apply()

    fun token(): String? = preferences.getString(KEY, null)

    companion object {
        private const val KEY = "token"

        @Volatile
        private var instance: TokenRepository? = null

        @JvmStatic
        fun getInstance(context: Context): TokenRepository =
            instance ?: synchronized(this) { instance ?: TokenRepository(context).also { instance = it } }
    }
}
