/*
 * Fetches the country list through Retrofit, decodes it with a lenient Json, maps each entry
 * through CountryMapper and saves the list as JSON in a private preferences file that getCountries
 * reads back. The selected country is stored under a second key and also held in a StateFlow
 * seeded from that key at construction, so collectors get the last saved choice before any fetch.
 * saveSelectedCountry and clear write the file first and then update the flow.
 */
package xk

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import nana.client.countries.boundaries.model.Country
import nana.client.countries.data.datasource.remote.dtos.CountriesResponse
import nana.client.network.internal.HttpException
import okhttp3.ResponseBody
import retrofit2.http.GET
import tk.CountryMapper

interface CountriesApi {
    @GET("countries")
    suspend fun getCountries(): ResponseBody
}

/**
 * The supported countries: fetched from the server and kept on the device with the one the user
 * is in, so the app starts with them offline.
 */
@Singleton
class CountriesRepository @Inject constructor(
    private val api: CountriesApi,
    @ApplicationContext context: Context
) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    private val countryList = ListSerializer(Country.serializer())
    private val selected = MutableStateFlow(read(KEY_SELECTED, Country.serializer()))

    val currentCountry: StateFlow<Country?>
        get() = selected

    /** A failed connection is thrown as HttpException.NetworkException with its cause. */
    suspend fun fetchCountries() {
        val body = try {
            api.getCountries().string()
        } catch (e: IOException) {
            // An IOException that is also an HttpException is rethrown unchanged, and any other is
            // wrapped. Decoding errors below are not caught here.
            throw e as? HttpException ?: HttpException.NetworkException(e)
        }
        val countries = json.decodeFromString(CountriesResponse.serializer(), body).result.countries
            .map(CountryMapper::toCountry)
        // Only the list key is replaced, so the saved selection survives a refetch. apply()
        // updates the in-memory copy at once, so getCountries sees the new list right away.
        preferences.edit().putString(KEY_LIST, json.encodeToString(countryList, countries)).apply()
    }

    /**
     * Empty before the first successful fetch and after clear().
     */
    fun getCountries(): List<Country> = read(KEY_LIST, countryList) ?: emptyList()

    fun saveSelectedCountry(country: Country) {
        preferences.edit().putString(KEY_SELECTED, json.encodeToString(Country.serializer(), country)).apply()
        selected.value = country
    }

    fun clear() {
        preferences.edit().clear().apply()
        selected.value = null
    }

    private fun <T> read(key: String, serializer: KSerializer<T>): T? =
        preferences.getString(key, null)?.let { json.decodeFromString(serializer, it) }

    companion object {
        private const val PREFERENCES = "countries"
        private const val KEY_LIST = "countries"
        private const val KEY_SELECTED = "selected_country"
    }
}
