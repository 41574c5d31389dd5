package countriesmigration

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import entrypoints.EntryPointLookup
import locale.LocaleProvider
import xk.CountriesRepository

/**
 * A user who signed in before the country was kept on the device gets the saved country whose
 * phone prefix the user's number carries.
 */
object CountriesMigrator {
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface CountriesEntryPoint {
        fun countriesRepository(): CountriesRepository
    }

    fun migrate(context: Context) {
        val repository = EntryPointLookup.get(context, CountriesEntryPoint::class.java).countriesRepository()
        val mobile = LocaleProvider.getUserModel().userMobile
        if (repository.currentCountry.value != null || mobile.isNullOrBlank()) return
        repository.getCountries().firstOrNull { mobile.startsWith(it.phonePrefix) }?.let(repository::saveSelectedCountry)
    }
}
