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
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.login.SplashActivity
import db.AddressApi
import db.AddressRepository
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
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
import outcome.Outcome
import outcome.valueOrNull
import retrofit2.Retrofit
import testing.awaitUntil
import utils.ActivationKeys
import wx.CachedConfig
import xx.FetchSystemConfigUseCase

/** A new user picks the delivery point (its type and details) on the splash's address map and saves it: it becomes the active address. */
@RunWith(RobolectricTestRunner::class)
class PickAddressOnMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val retrofit = NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase())

    init {
        LocaleProvider.saveUserModel(UserModel()) // a new user: no token
        // The system config's address names (none for the map's default kind) and GPS messages, as the splash keeps them.
        val config = runBlocking { FetchSystemConfigUseCase(NetworkModule.provideAuthApi(retrofit)).execute(Unit) }
        (config as Outcome.Success<CachedConfig>).value.constants!!.run {
            addressNames!!.forEach { AppController.AddressNamesConstants[it.key] = it }
            gpsAccuracyMessages!!.forEach { AppController.GpsAccuracyMessagesConstantsMap[it.key] = it }
        }
    }

    @After
    fun stopBackend() {
        backend.stop()
        AppController.AddressNamesConstants.clear()
        AppController.GpsAccuracyMessagesConstantsMap.clear()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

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
        // The fix is looked up on the backend and its address shown, with the config's word on a fix this accurate (20 m).
        awaitUntil { map.text(R.id.address_text) == "Al Olaya" }
        assertEquals(listOf("Excellent GPS signal", "Your location is accurate."), listOf(R.id.gps_quality_title, R.id.gps_quality_description).map { map.text(it) })
        // The address type: a villa, chosen in the type dialog and shown on the form; and the address's details.
        chooseVilla(map)
        map.findViewById<EditText>(R.id.address_building).setText("Building 3, flat 12")
        map.findViewById<EditText>(R.id.address_second_line).setText("Olaya Street")
        map.findViewById<EditText>(R.id.address_instructions).setText("Ring twice")
        map.findViewById<View>(R.id.save_address_button).performClick()

        assertEquals(listOf("Riyadh", 24.69, 46.685, AddressType.Villa), savedActiveAddress(map).let { listOf(it.city, it.latitude, it.longitude, it.type) })
        assertEquals(listOf("Building 3, flat 12", "Olaya Street", "Ring twice"), savedAddress().let { listOf(it.typeFirstInfo, it.typeSecondInfo, it.instructions) })
    }

    private fun chooseVilla(map: Activity) {
        map.findViewById<View>(R.id.address_type).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<View>(R.id.villa).performClick()
            findViewById<View>(R.id.save_button).performClick()
        }
        awaitUntil { map.text(R.id.address_type_label) == "Villa" }
    }

    /**
     * The map's address (of its default kind, so titled by no config name) opened again as the address sheet opens an
     * address (AddressSheetNavigation.openAddress) comes in the manual form: saving it without a title is refused on the
     * title's field; the title typed is saved once the user is back on the map.
     */
    @Test
    fun theManualFormTellsAMissingTitleAndTheTypedOneIsSaved() {
        val map = mapAt(24.69, 46.685)
        awaitUntil { map.text(R.id.address_text) == "Al Olaya" }
        chooseVilla(map)
        map.findViewById<EditText>(R.id.address_building).setText("Building 3, flat 12")
        map.findViewById<View>(R.id.save_address_button).performClick()
        val id = savedActiveAddress(map).id

        val intent = Intent(app, AddressMapsActivity::class.java).putExtra(ActivationKeys.HAS_ADDRESS, true).putExtra("addressId", id)
        val form = Robolectric.buildActivity(AddressMapsActivity::class.java, intent).setup().get()
        awaitUntil { form.findViewById<View>(R.id.manual_form).visibility == View.VISIBLE }
        assertEquals(listOf("Villa", "Building 3, flat 12"), listOf(R.id.address_type_label, R.id.address_building).map { form.text(it) })
        val titleError = form.findViewById<View>(R.id.address_title_error)
        form.findViewById<View>(R.id.save_address_button).performClick()
        awaitUntil { titleError.visibility == View.VISIBLE }
        assertEquals(false, form.isFinishing)
        form.findViewById<EditText>(R.id.address_title).setText("My flat")
        awaitUntil { titleError.visibility == View.GONE }
        // "Edit on the map" leaves the form for the map, whose save button saves it.
        form.findViewById<View>(R.id.edit_on_map).performClick()
        awaitUntil { form.findViewById<View>(R.id.manual_form).visibility == View.GONE }
        form.findViewById<View>(R.id.save_address_button).performClick()
        awaitUntil { form.isFinishing }
        assertEquals(listOf(id, "My flat"), savedAddress().let { listOf(it.addressId, it.title) })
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

    /** The user's (only) address as the backend keeps it. */
    private fun savedAddress() = AddressRepository(retrofit.create(AddressApi::class.java), app).getAddresses().blockingGet().single()

    /** Jeddah is beyond the reach of every seed place: no address is found, and the screen says so. */
    @Test
    fun aPointWhereNoAddressIsFoundShowsTheNoAddressAnswer() {
        val map = mapAt(21.49, 39.19)
        awaitUntil { map.findViewById<View>(R.id.no_address).visibility == View.VISIBLE && map.text(R.id.save_address_button) == map.getString(R.string.no_address) }
        assertEquals("No address was found at this point", map.text(R.id.address_text))
    }
}
