/*
 * Checks that the active address set through the use cases survives into a new AddressRepository.
 * Each step builds its own repository, so a read can only find what was stored on the device, not
 * what an earlier instance held in memory. The Retrofit API points at a loopback base URL, and
 * none of the checks depend on a network answer.
 */
package db

import activeaddress.ClearActiveAddressUseCase
import addressusecases.GetActiveAddressUseCase
import addressusecases.SetActiveAddressUseCase
import com.norlaria.nanamarket.address.model.Address
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import outcome.Outcome
import outcome.valueOrNull
import retrofit2.Retrofit

/** The active address is kept on the device: a later start reads back what was set, until it is cleared. */
@RunWith(RobolectricTestRunner::class)
class ActiveAddressIsKeptTest {

    /**
     * Built without converters; the test only needs the repository to be constructible.
     */
    private val api = Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java)
    private fun repository() = AddressRepository(api, RuntimeEnvironment.getApplication())

    @Test
    fun activeAddressIsSavedReadBackAndCleared() = runBlocking {
        SetActiveAddressUseCase(repository()).execute(
            Address(addressId = "A1", kind = "city", title = "Home", latitude = "24.7136", longitude = "46.6753", accuracy = 12)
        )

        val read = GetActiveAddressUseCase(repository())().valueOrNull()
        assertEquals("A1", read?.id)
        assertEquals("Home", read?.title)
        // The latitude is given as the string "24.7136" and read back as the number 24.7136.
        // Likewise, addressId comes back as id.
        assertEquals(24.7136, read?.latitude)
        assertEquals(12, read?.accuracy)

        ClearActiveAddressUseCase(repository())()
        // After a clear, a read from a fresh repository gives Outcome.Failure rather than an empty
        // value.
        assertTrue(GetActiveAddressUseCase(repository())() is Outcome.Failure)
    }
}
