/*
 * At app startup, fetches the user and locale use cases from an entry point and hands both to
 * LocaleProvider.
 */
package nana.client.integration.userModel

import android.content.Context
import androidx.startup.Initializer
import entrypoints.EntryPointLookup
import locale.LocaleProvider
import usecases.UserUseCasesEntryPoint

class UserUseCasesInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        val userUseCases = EntryPointLookup.get(context, UserUseCasesEntryPoint::class.java)

        LocaleProvider.setUserUseCases(userUseCases.userUseCases())
        LocaleProvider.setLocaleUseCases(userUseCases.localeUseCases())
    }

    /**
     * An empty list declares no prerequisite initializers.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf()
}
