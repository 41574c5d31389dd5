/*
 * Drives the saved addresses screen, its bottom sheet and the splash against a Backend signed in
 * as one user whose addresses list as A1 and A2. Each test picks a row by its title through
 * addressRow, then reads the outcome back: the active address from the backend through
 * GetActiveAddressUseCase, the listed ones through actualUserAddresses. The offline test stops the
 * backend before anything loads and restarts it on the same port, so the URL saved by
 * SetStagingBaseUrlUseCase still points at it.
 */
package com.norlaria.nanamarket.address

import addressusecases.GetActiveAddressUseCase
import android.net.Uri
import android.view.View
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.view.AllUserAddressesActivity
import com.norlaria.nanamarket.address.view.userAddressesFragment.AllUserAddressesBottomSheet
import com.norlaria.nanamarket.login.SplashActivity
import com.norlaria.nanamarket.product.ProductItemDetailsActivity
import com.norlaria.nanamarket.product.model.Product
import com.google.gson.Gson
import db.AddressApi
import db.AddressRepository
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.runBlocking
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import outcome.valueOrNull
import retrofit2.Retrofit
import testing.addressRow
import testing.awaitOnMainLooper
import testing.awaitUntil
import testing.launcherIntent

/**
 * The saved addresses screen: the signed-in user's addresses listed, and the one chosen made active (on the splash's sheet, a
 * waiting link then opens); with the backend out of reach, the screen and the address sheet tell so until their Retry lists the addresses.
 */
@RunWith(RobolectricTestRunner::class)
class SavedAddressesTest {
    /**
     * Started in the field initializer so the base URL is set before signIn or any activity runs;
     * JUnit builds a new instance, and so a new server, for each test.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @Before
    fun signIn() {
        val mobile = "966501234567"
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = token))
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theChosenAddressBecomesTheActiveOne() {
        val screen = Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get()
        // Waiting for an adapter before reading actualUserAddresses keeps the assertion from
        // running ahead of the load.
        awaitUntil { screen.binding.addressesList.adapter != null }
        assertEquals(listOf("A1", "A2"), screen.actualUserAddresses.map { it.addressId })

        // Tapping the row itself (not its edit button) chooses that address, and the screen then
        // finishes.
        addressRow(screen.binding.addressesList, "Work").performClick()
        awaitUntil { screen.isFinishing }
        assertEquals("A2", activeAddressId())
    }

    /**
     * Asks the backend which address is active through the app's own repository and use case; null
     * when the outcome holds no value.
     */
    private fun activeAddressId(): String? {
        val api = Retrofit.Builder().baseUrl(backend.url).build().create(AddressApi::class.java)
        return runBlocking { GetActiveAddressUseCase(AddressRepository(api, RuntimeEnvironment.getApplication()))().valueOrNull() }?.id
    }

    /** A product link opened with the app closed and no active address: the splash's sheet asks for one, then the product opens. */
    @Test
    fun aLinkOnTheSplashOpensOnceAnAddressIsChosenOnItsSheet() {
        // The link comes as the launcher intent's data, as a start from the link delivers it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            launcherIntent().setData(Uri.parse("nana://home?action=product&product=P1&store_id=S1"))).setup().get()
        // The sheet is found by the tag SplashActivity; the safe cast yields null while no such
        // sheet is there.
        val sheet = awaitOnMainLooper { splash.supportFragmentManager.findFragmentByTag("SplashActivity") as? AllUserAddressesBottomSheet }!!
        awaitUntil { sheet.isResumed }
        addressRow(sheet.binding.addressesList, "Work").performClick()
        // The product screen is started by the splash only after the row is tapped, and carries
        // the product as JSON in its extra.
        val product = awaitOnMainLooper { shadowOf(splash).nextStartedActivity }!!
        assertEquals(ProductItemDetailsActivity::class.java.name, product.component?.className)
        assertEquals("P1", Gson().fromJson(product.getStringExtra("product"), Product::class.java).pro_id)
        assertEquals("A2", activeAddressId())
    }

    /** The screen, and the address sheet over it (as the splash shows it), each with its list, progress and no-internet views. */
    @Test
    fun withTheBackendDownTheNoInternetViewsRetryUntilTheAddressesAreListed() {
        val port = backend.url.substringAfterLast(':').substringBefore('/').toInt()
        backend.stop()
        val screen = Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get()
        val sheet = AllUserAddressesBottomSheet().also { it.show(screen.supportFragmentManager, null) }
        awaitUntil { sheet.isResumed }
        // Two parallel lists of list, progress, no-internet view and retry button, so indexes 0 to
        // 3 mean the same kind of view on the screen and on the sheet.
        val views = listOf(screen.binding.run { listOf(addressesList, progress, noInternetLayout, refreshButton) },
            sheet.binding.run { listOf(addressesList, progress, noInternetLayout, retryBtn) })
        awaitUntil { views.all { it[2].visibility == View.VISIBLE } }
        assertEquals(listOf(View.GONE, View.GONE), views.map { it[0].visibility })

        backend.start(port)
        views.forEach { it[3].performClick() }
        // Flushing pending bindings applies the progress visibility set by the retry before the
        // addresses come back.
        screen.binding.executePendingBindings(); sheet.binding.executePendingBindings()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), views.map { it[1].visibility })
        awaitUntil { views.all { it[0].visibility == View.VISIBLE } }
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE), views.flatMap { listOf(it[1].visibility, it[2].visibility) })
        assertEquals(listOf("A1", "A2"), screen.actualUserAddresses.map { it.addressId })
    }
}
