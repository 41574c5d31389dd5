/*
 * Checks that fetched countries are stored and read back, and that an unreachable server raises a
 * NetworkException. The backend starts per instance; the test points the staging URL at it,
 * fetches, stops it, reads from storage, then fetches again expecting the connection error.
 */
package xk

import android.content.Context
import backend.Backend
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import java.net.ConnectException
import kotlinx.coroutines.runBlocking
import nana.client.network.internal.HttpException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The countries fetched from the backend are kept on the device; an unreachable backend is a NetworkException. */
@RunWith(RobolectricTestRunner::class)
class LoginDataTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val backend = Backend().start()

    /**
     * A new repository each time, so the read-back comes from device storage rather than an object
     * left from the fetch.
     */
    private fun repository() = CountriesRepository(
        NetworkModule.provideCountriesApi(NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase())), app
    )

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun fetchedCountriesAreSavedAndReadBack() = runBlocking {
        // Set before the first repository is built from GetStagingBaseUrlUseCase.
        SetStagingBaseUrlUseCase().execute(backend.url)
        FetchCountriesUseCase(repository())()
        // With the server stopped, the read below can only come from what the fetch stored.
        backend.stop()

        val countries = GetCountriesUseCase(repository())()
        assertEquals(listOf("sa", "ae", "eg"), countries.map { it.countryCode })
        assertTrue(countries[0].isDefault)
        // A delta of 0.0 requires the exact stored longitude.
        assertEquals(46.6753, countries[0].landingLocation.longitude, 0.0)

        // runCatching captures the thrown exception so its type and cause can be checked.
        val offline = runCatching { FetchCountriesUseCase(repository())() }.exceptionOrNull()
        assertTrue(offline is HttpException.NetworkException && offline.cause is ConnectException)
    }
}
