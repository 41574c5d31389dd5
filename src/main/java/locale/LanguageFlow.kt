/*
 * A cold flow turns SharedPreferences changes into a stream of the user's language, starting with
 * the current one.
 */
package locale

import android.content.SharedPreferences
import com.norlaria.nanamarket.AppController
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The user's language, then each change of it saved with the user model. */
class LanguageFlow @Inject constructor() {
    operator fun invoke(): Flow<String> = callbackFlow {
        trySend(LocaleProvider.getUserModel().language)
        // Any preference change fires this, not just the user model key, and distinctUntilChanged
        // drops the repeats when the language stayed the same.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(LocaleProvider.getUserModel().language) }
        AppController.preferences.registerOnSharedPreferenceChangeListener(listener)
        // The listener is removed when the collector stops.
        awaitClose { AppController.preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()
}
