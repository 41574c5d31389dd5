package com.norlaria.nanamarket.address

import addressusecases.GetActiveAddressUseCase
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.view.AllUserAddressesActivity
import com.norlaria.nanamarket.address.view.userAddressesFragment.AllUserAddressesBottomSheet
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
import outcome.valueOrNull
import retrofit2.Retrofit
import testing.awaitUntil

/**
 * The saved addresses screen: the signed-in user's addresses listed, and the one chosen made active; with the backend out of
 * reach, the screen and the address sheet tell so until their Retry lists the addresses.
 */
@RunWith(RobolectricTestRunner::class)
class SavedAddressesTest {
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
        awaitUntil { screen.binding.addressesList.adapter != null }
        assertEquals(listOf("A1", "A2"), screen.actualUserAddresses.map { it.addressId })

        val list = screen.binding.addressesList
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val work = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.address_title).text == "Work" }
        work.performClick()
        awaitUntil { screen.isFinishing }
        val api = Retrofit.Builder().baseUrl(backend.url).build().create(AddressApi::class.java)
        val active = runBlocking { GetActiveAddressUseCase(AddressRepository(api, RuntimeEnvironment.getApplication()))().valueOrNull() }
        assertEquals("A2", active?.id)
    }

    /** The screen, and the address sheet over it (as the splash shows it), each with its list, progress and no-internet views. */
    @Test
    fun withTheBackendDownTheNoInternetViewsRetryUntilTheAddressesAreListed() {
        val port = backend.url.substringAfterLast(':').substringBefore('/').toInt()
        backend.stop()
        val screen = Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get()
        val sheet = AllUserAddressesBottomSheet().also { it.show(screen.supportFragmentManager, null) }
        awaitUntil { sheet.isResumed }
        val views = listOf(screen.binding.run { listOf(addressesList, progress, noInternetLayout, refreshButton) },
            sheet.binding.run { listOf(addressesList, progress, noInternetLayout, retryBtn) })
        awaitUntil { views.all { it[2].visibility == View.VISIBLE } }
        assertEquals(listOf(View.GONE, View.GONE), views.map { it[0].visibility })

        backend.start(port)
        views.forEach { it[3].performClick() }
        screen.binding.executePendingBindings(); sheet.binding.executePendingBindings()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), views.map { it[1].visibility })
        awaitUntil { views.all { it[0].visibility == View.VISIBLE } }
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE), views.flatMap { listOf(it[1].visibility, it[2].visibility) })
        assertEquals(listOf("A1", "A2"), screen.actualUserAddresses.map { it.addressId })
    }
}
