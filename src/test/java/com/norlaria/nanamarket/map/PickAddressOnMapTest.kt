package com.norlaria.nanamarket.map

import addressusecases.GetActiveAddressUseCase
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.address.view.AutocompleteActivity
import nana.client.address.boundaries.entities.AddressEntity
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
import org.robolectric.shadows.ShadowDialog
import nana.client.address.data.models.AddressType
import outcome.valueOrNull
import retrofit2.Retrofit
import testing.awaitUntil
import utils.ActivationKeys

/** A new user picks the delivery point (and its type) on the splash's address map and saves it: it becomes the active address. */
@RunWith(RobolectricTestRunner::class)
class PickAddressOnMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    init { LocaleProvider.saveUserModel(UserModel()) } // a new user: no token

    @After
    fun stopBackend() = backend.stop()

    /** The splash's address map. */
    private fun openMap(): AddressMapsActivity {
        val intent = Intent(app, AddressMapsActivity::class.java).putExtra(ActivationKeys.IS_GUEST_EXTRA, true)
            .putExtra("OPEN_FROM", SplashActivity::class.java.simpleName)
        return Robolectric.buildActivity(AddressMapsActivity::class.java, intent).setup().get()
    }

    /** The map, where the user asks for the current location and the GPS finds this point. */
    private fun mapAt(latitude: Double, longitude: Double): AddressMapsActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val map = openMap()
        map.findViewById<View>(R.id.current_location_button).performClick()
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.accuracy = 20f; it.time = System.currentTimeMillis()
        })
        return map
    }

    @Test
    fun theCurrentLocationSavedOnTheMapBecomesTheActiveAddress() {
        val map = mapAt(24.69, 46.685)
        // The fix is looked up on the backend and its address shown.
        awaitUntil { map.viewModel.statusMessage.get() == "Al Olaya" }
        assertEquals("Al Olaya", map.viewModel.statusMessage.get())
        // The address type: a villa, chosen in the type dialog.
        map.findViewById<View>(R.id.address_type).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<View>(R.id.villa).performClick()
            findViewById<View>(R.id.save_button).performClick()
        }
        map.findViewById<View>(R.id.save_address_button).performClick()

        assertEquals(listOf("Riyadh", 24.69, 46.685, AddressType.Villa), savedActiveAddress(map).let { listOf(it.city, it.latitude, it.longitude, it.type) })
    }

    /** The map's search: a place picked among the stand-in's predictions moves the pin there, and saving makes it active. */
    @Test
    fun aSearchedPlaceMovesThePinAndSavedBecomesTheActiveAddress() {
        val map = openMap()
        map.findViewById<View>(R.id.location_search).performClick()
        val search = shadowOf(map).nextStartedActivityForResult
        val places = Robolectric.buildActivity(AutocompleteActivity::class.java, search.intent).setup().get()
        places.findViewById<EditText>(R.id.place_autocomplete_search_input).setText("malq")
        val list = places.findViewById<RecyclerView>(R.id.predections_items)
        awaitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        assertEquals("Al Malqa, Riyadh", list.getChildAt(0).findViewById<TextView>(R.id.prediction_text).text.toString())
        list.getChildAt(0).performClick()
        shadowOf(map).receiveResult(search.intent, shadowOf(places).resultCode, shadowOf(places).resultIntent)

        awaitUntil { map.viewModel.statusMessage.get() == "Al Malqa" }
        assertEquals("Al Malqa", map.viewModel.statusMessage.get())
        map.findViewById<View>(R.id.save_address_button).performClick()
        assertEquals(Triple("Al Malqa", 24.8106, 46.61), savedActiveAddress(map).let { Triple(it.location, it.latitude, it.longitude) })
    }

    private fun savedActiveAddress(map: AddressMapsActivity): AddressEntity {
        awaitUntil { map.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        val api = Retrofit.Builder().baseUrl(backend.url).build().create(AddressApi::class.java)
        return runBlocking { GetActiveAddressUseCase(AddressRepository(api, app))().valueOrNull() }!!
    }

    /** Jeddah is beyond the reach of every seed place: no address is found, and the screen says so. */
    @Test
    fun aPointWhereNoAddressIsFoundShowsTheNoAddressAnswer() {
        val map = mapAt(21.49, 39.19)
        awaitUntil { map.viewModel.addressNotFound.get() && map.viewModel.saveButtonText.get() == map.getString(R.string.no_address) }
        assertEquals("No address was found at this point", map.viewModel.statusMessage.get())
        assertEquals(map.getString(R.string.no_address), map.viewModel.saveButtonText.get())
    }
}
