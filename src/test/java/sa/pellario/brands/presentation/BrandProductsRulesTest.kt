/*
 * Checks that BrandsViewModel lists only the chosen brand's products in the store opened through
 * StoreSession. The view model's use case calls a Retrofit API built from the staging URL, which
 * points at a local Backend. The first page is collected on an IO coroutine while the test waits,
 * and the session is ended and the backend stopped after the test.
 */
package sa.pellario.brands.presentation

import backend.Backend
import di.NetworkModule
import dv.BrandsApi
import dv.GetBrandProductsUseCase
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import nana.client.address.boundaries.entities.AddressEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.StoreSession
import testing.awaitUntil
import testing.firstPage

/** A brand's products are those of the store the user has open. */
@RunWith(RobolectricTestRunner::class)
class BrandProductsRulesTest {
    /**
     * The staging URL has to be set before the Retrofit below is built from it.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val viewModel = BrandsViewModel(GetBrandProductsUseCase(
        NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase()).create(BrandsApi::class.java)))

    @After
    fun stop() {
        // Ends the store session so no later test starts with S1 open.
        StoreSession.end()
        backend.stop()
    }

    @Test
    fun aBrandsProductsAreThoseOfTheOpenStore() {
        // Opens store S1; the view model reads the open store from this session.
        StoreSession.start("S1", AddressEntity(manuallyUpdateTitle = false))
        // The pages are kept in the view model's scope, which runs on the main looper.
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val titles = GlobalScope.async(Dispatchers.IO) { firstPage(viewModel.getBrandProducts("B1", "almarai", 1)).map { it.title } }
        // Polls until the page is loaded rather than blocking, so the work on the main looper can
        // run. The runBlocking below only reads a value that is already finished.
        awaitUntil { titles.isCompleted }
        // Only Almarai products of store S1 are listed, in this order, for brand "B1".
        assertEquals(listOf("Almarai fresh milk 1 L", "Almarai cheddar slices"), runBlocking { titles.await() })
    }
}
