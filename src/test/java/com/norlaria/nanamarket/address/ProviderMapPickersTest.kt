package com.norlaria.nanamarket.address

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.CameraUpdateFactory as HuaweiCameras
import com.huawei.hms.maps.model.LatLng as HuaweiLatLng
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.view.AllUserAddressesActivity
import com.norlaria.nanamarket.address.view.GoogleAddressMapsActivity
import com.norlaria.nanamarket.address.view.HuaweiAddressMapsActivity
import com.norlaria.nanamarket.address.view.userAddressesFragment.AllUserAddressesBottomSheet
import config.ConfigItem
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import retrofit2.Retrofit
import testing.addressRow
import testing.awaitUntil
import xk.CountriesApi
import xk.CountriesRepository

/**
 * A new address of a kind the user has none of, added from the saved addresses through the map picker the build's maps
 * service chooses (maps.MapProvider): the pin moved, the address type chosen and the building's details typed, the address
 * saved on the backend with its text; a saved address edited the same way, or deleted.
 */
@RunWith(RobolectricTestRunner::class)
class ProviderMapPickersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private lateinit var token: String

    @Before
    fun signIn() {
        val mobile = "966501234567"
        token = backend.signIn(mobile, "maps").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = token))
        CountriesRepository(Retrofit.Builder().baseUrl(backend.url).build().create(CountriesApi::class.java), app).run {
            runBlocking { fetchCountries() }
            saveSelectedCountry(getCountries().first())
        }
        // The system config's address names, as the splash keeps them.
        AppController.AddressNamesConstants["other"] = ConfigItem("other", "Other")
    }

    @After
    fun stopBackend() = backend.stop()

    /** The row of that title in a list of saved addresses (the screen's or the address sheet's). */
    /** The saved addresses' "Other" row (no address of that kind yet) opens the picker. */
    private fun pickerIntent(): Intent {
        addressRow(Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get().binding.addressesList, "Other").performClick()
        return shadowOf(app).nextStartedActivity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Once the pin's address shows: an office chosen in the address type dialog (the form shows it), the building's details
     * typed, then the address saved; the picker closes.
     */
    private fun chooseTypeAndSave(picker: Activity, place: String, building: String) {
        awaitUntil { picker.text(R.id.address_text) == place }
        picker.findViewById<View>(R.id.address_type).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<View>(R.id.office).performClick()
            findViewById<View>(R.id.save_button).performClick()
        }
        awaitUntil { picker.text(R.id.address_type_label) == "Office" }
        picker.findViewById<EditText>(R.id.address_building).setText(building)
        picker.findViewById<View>(R.id.save_address_button).performClick()
        awaitUntil { picker.isFinishing }
    }

    /** The user's address as the backend keeps it: the "Other" one unless told. */
    private fun savedOther(which: (JsonObject) -> Boolean = { it.get("kind").asString == "other" }): JsonObject =
        URL("${backend.url}addresses").openConnection()
        .apply { setRequestProperty("Authorization", "Bearer $token") }.inputStream.reader().readText()
        .let { JsonParser.parseString(it).asJsonArray.map { a -> a.asJsonObject }.first(which) }

    @Test
    fun theGooglePickerSavesTheDroppedPinWithItsAddress() {
        val intent = pickerIntent()
        assertEquals(GoogleAddressMapsActivity::class.java.name, intent.component?.className)
        val picker = Robolectric.buildActivity(GoogleAddressMapsActivity::class.java, intent).setup().get()
        // Once the picker shows the place at its first centre (the country's), the user drags the map: its centre is the pin,
        // now far from where the device is (no fix: the country's centre), which the picker warns of.
        awaitUntil { picker.text(R.id.address_text) == "Al Olaya" }
        val farWarning = picker.findViewById<View>(R.id.out_of_range)
        assertEquals(View.GONE, farWarning.visibility)
        (picker.supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment)
            .getMapAsync { it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(24.8106, 46.61), 17f)) }
        chooseTypeAndSave(picker, "Al Malqa", "Tower 2, floor 5")
        assertEquals(View.VISIBLE, farWarning.visibility)

        val saved = savedOther()
        assertEquals(listOf("Al Malqa", "Other", "24.8106", "46.61", "office", "Tower 2, floor 5"),
            listOf("location", "title", "latitude", "longitude", "type", "type_first_info").map { saved.get(it).asString })
    }

    /** The Huawei build's picker (its own start intent: this build is the Google one) on the Huawei map. */
    @Test
    fun theHuaweiPickerSavesTheDroppedPinWithItsAddress() {
        val intent = pickerIntent().setClass(app, HuaweiAddressMapsActivity::class.java)
        val picker = Robolectric.buildActivity(HuaweiAddressMapsActivity::class.java, intent).setup().get()
        awaitUntil { picker.text(R.id.address_text) == "Al Olaya" }
        (picker.supportFragmentManager.findFragmentById(R.id.huaweiMap) as com.huawei.hms.maps.SupportMapFragment)
            .getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(map: HuaweiMap) = map.animateCamera(HuaweiCameras.newLatLngZoom(HuaweiLatLng(24.8106, 46.61), 17f))
            })
        chooseTypeAndSave(picker, "Al Malqa", "Tower 2, floor 5")

        val saved = savedOther()
        assertEquals(listOf("Al Malqa", "24.8106", "46.61", "office", "Tower 2, floor 5"),
            listOf("location", "latitude", "longitude", "type", "type_first_info").map { saved.get(it).asString })
    }

    /**
     * A saved address's edit button opens the picker on it, its type and building's details on the form; the pin moved,
     * another type chosen and the details typed are saved on the backend.
     */
    @Test
    fun anEditedAddressIsSavedWithItsNewPointTypeAndDetails() {
        addressRow(Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get().binding.addressesList, "Home").findViewById<View>(R.id.address_edit).performClick()
        val opening = Robolectric.buildActivity(GoogleAddressMapsActivity::class.java, shadowOf(app).nextStartedActivity).create()
        var lookups = 0
        opening.get().mapViewModel.location.observeForever { lookups++ }
        val picker = opening.start().postCreate(null).resume().visible().get()
        // The picker shows the home address (an apartment) and looks its point up each time the map readies (on opening and
        // for the address shown) before the user drags the map.
        assertEquals(listOf("A1", "apartment"), picker.mapViewModel.currentSlectedAddress.let { listOf(it.addressId, it.type.toString()) })
        awaitUntil { lookups == 2 }
        assertEquals(listOf("Apartment", "Building 7, flat 4"), listOf(R.id.address_type_label, R.id.address_building).map { picker.text(it) })
        (picker.supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment)
            .getMapAsync { it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(24.8106, 46.61), 17f)) }
        chooseTypeAndSave(picker, "Al Malqa", "Building 9, flat 1")

        val saved = savedOther { it.get("address_id").asString == "A1" }
        assertEquals(listOf("Home", "24.8106", "46.61", "office", "Building 9, flat 1"),
            listOf("title", "latitude", "longitude", "type", "type_first_info").map { saved.get(it).asString })
    }

    /** The address sheet (as the splash shows it) edits an address the same way: Work's new details are saved on it. */
    @Test
    fun anAddressEditedFromTheSheetIsSavedUnderItsId() {
        val screen = Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get()
        val sheet = AllUserAddressesBottomSheet().also { it.show(screen.supportFragmentManager, null) }
        awaitUntil { sheet.isResumed }
        addressRow(sheet.binding.addressesList, "Work").findViewById<View>(R.id.address_edit).performClick()
        val picker = Robolectric.buildActivity(GoogleAddressMapsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        awaitUntil { picker.mapViewModel.currentSlectedAddress.addressId == "A2" }
        chooseTypeAndSave(picker, "Al Olaya", "Tower 3, floor 2")
        assertEquals("Tower 3, floor 2", savedOther { it.get("address_id").asString == "A2" }.get("type_first_info").asString)
    }

    /** The picker of a saved address deletes it once the user confirms; back on the saved addresses, it is no longer listed. */
    @Test
    fun anAddressDeletedOnItsPickerIsNoLongerListed() {
        val addresses = Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup()
        addressRow(addresses.get().binding.addressesList, "Work").findViewById<View>(R.id.address_edit).performClick()
        val picker = Robolectric.buildActivity(GoogleAddressMapsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val delete = picker.findViewById<View>(R.id.delete_address)
        awaitUntil { delete.visibility == View.VISIBLE }
        delete.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        awaitUntil { picker.isFinishing }
        assertEquals("The address was deleted", ShadowToast.getTextOfLatestToast())

        addresses.pause().resume()
        awaitUntil { addresses.get().actualUserAddresses.map { it.addressId } == listOf("A1") }
    }
}
