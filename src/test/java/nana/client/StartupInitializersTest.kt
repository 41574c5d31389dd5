/*
 * Checks what the app's androidx.startup initializers do on a fresh start. Countries are first
 * fetched and stored while a backend runs, and then the backend is stopped. A user signed in with
 * a UAE number and no country is saved. The start is then replayed, and the test waits for the
 * current country to be derived from the number, and checks that LocaleProvider got its user and
 * locale use cases.
 */
package nana.client

import androidx.startup.AppInitializer
import backend.Backend
import kotlinx.coroutines.runBlocking
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import testing.awaitUntil
import testing.launcherIntent
import xk.CountriesApi
import xk.CountriesRepository

/** The start's initializers: the user's use cases handed to LocaleProvider, the countries migrated. */
@RunWith(RobolectricTestRunner::class)
class StartupInitializersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a new repository on each call. The checks below therefore read state kept outside any
     * one instance, such as the device storage.
     */
    private fun countries(url: String) = CountriesRepository(Retrofit.Builder().baseUrl(url).build().create(CountriesApi::class.java), app)

    @Test
    fun aUserSignedInWithoutACountryGetsTheOneOfItsNumber() {
        val backend = Backend().start()
        val url = backend.url
        try {
            // The countries are stored while the backend is up. After it stops, the start has to
            // work from what was stored.
            runBlocking { countries(url).fetchCountries() }
        } finally {
            backend.stop()
        }
        // The number begins with 971, and the test expects it to give the country "ae".
        LocaleProvider.saveUserModel(UserModel(userMobile = "971501234567", userToken = "token"))

        // androidx.startup runs its initializers once a process; this test's app start is a new one.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        launcherIntent()

        // The migration runs asynchronously after the start, so the test polls until a current
        // country exists.
        awaitUntil { countries(url).currentCountry.value != null }
        assertEquals("ae", countries(url).currentCountry.value?.countryCode)
        assertNotNull(LocaleProvider.userUseCases?.getUser?.invoke())
        assertNotNull(LocaleProvider.localeUseCases)
    }
}
