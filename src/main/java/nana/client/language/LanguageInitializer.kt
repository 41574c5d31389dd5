/*
 * Hooks language setup into androidx.startup: create blocks its thread until
 * LanguageResolver.initialize finishes, so later startup work sees the resolved language.
 */
package nana.client.language

import android.content.Context
import androidx.startup.Initializer
import locale.LanguageResolver
import kotlinx.coroutines.runBlocking

class LanguageInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initializeLanguage(context)
    }

    fun initializeLanguage(context: Context) {
        runBlocking {
            LanguageResolver.initialize(context)
        }    }

    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        // An empty list means no other initializer has to run first.
        return mutableListOf()
    }
}
