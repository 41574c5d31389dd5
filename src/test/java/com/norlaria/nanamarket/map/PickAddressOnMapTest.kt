package com.norlaria.nanamarket.map

import addressusecases.GetActiveAddressUseCase
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.login.SplashActivity
import db.AddressApi
import db.AddressRepository
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.runBlocking
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import outcome.valueOrNull
import retrofit2.Retrofit
import testing.awaitUntil
import utils.ActivationKeys

/** A new user picks the delivery point on the splash's address map and saves it: it becomes the active address. */
@RunWith(RobolectricTestRunner::class)
class PickAddressOnMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    init { LocaleProvider.saveUserModel(UserModel()) } // a new user: no token

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theCurrentLocationSavedOnTheMapBecomesTheActiveAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val intent = Intent(app, AddressMapsActivity::class.java).putExtra(ActivationKeys.IS_GUEST_EXTRA, true)
            .putExtra("OPEN_FROM", SplashActivity::class.java.simpleName)
        val map = Robolectric.buildActivity(AddressMapsActivity::class.java, intent).setup().get()

        map.findViewById<View>(R.id.current_location_button).performClick()
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 24.69; longitude = 46.685; accuracy = 20f; time = System.currentTimeMillis()
        })
        // The fix is looked up on the backend and its address shown.
        awaitUntil { map.viewModel.statusMessage.get() == "Al Olaya" }
        assertEquals("Al Olaya", map.viewModel.statusMessage.get())
        map.findViewById<View>(R.id.save_address_button).performClick()

        awaitUntil { map.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        val api = Retrofit.Builder().baseUrl(backend.url).build().create(AddressApi::class.java)
        val active = runBlocking { GetActiveAddressUseCase(AddressRepository(api, app))().valueOrNull() }!!
        assertEquals(Triple("Riyadh", 24.69, 46.685), Triple(active.city, active.latitude, active.longitude))
    }
}
