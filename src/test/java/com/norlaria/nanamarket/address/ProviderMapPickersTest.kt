package com.norlaria.nanamarket.address

import android.app.Activity
import android.content.Intent
import android.view.View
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
import com.norlaria.nanamarket.address.viewmodel.MapMainViewModel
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
import java.net.URL
import retrofit2.Retrofit
import testing.awaitUntil
import xk.CountriesApi
import xk.CountriesRepository

/**
 * A new address of a kind the user has none of, added from the saved addresses through the map picker the build's maps
 * service chooses (maps.MapProvider): the pin moved, the address type dialog saved, the address saved on the backend with its text.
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

    /** The saved addresses' "Other" row (no address of that kind yet) opens the picker. */
    private fun pickerIntent(): Intent {
        val screen = Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get()
        awaitUntil { screen.binding.addressesList.adapter != null }
        val list = screen.binding.addressesList
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.address_title).text == "Other" }.performClick()
        return shadowOf(app).nextStartedActivity
    }

    /** Once the pin's address shows: the address type dialog saved, then the address; the picker closes. */
    private fun chooseTypeAndSave(picker: Activity, viewModel: MapMainViewModel, place: String) {
        awaitUntil { viewModel.statusMessage.get() == place }
        picker.findViewById<View>(R.id.save_address_button).run {
            (picker as? GoogleAddressMapsActivity)?.onChooseTypeClicked(this) ?: (picker as HuaweiAddressMapsActivity).onChooseTypeClicked(this)
        }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.save_button).performClick()
        picker.findViewById<View>(R.id.save_address_button).performClick()
        awaitUntil { picker.isFinishing }
    }

    /** The user's "Other" address as the backend keeps it. */
    private fun savedOther(): JsonObject = URL("${backend.url}addresses").openConnection()
        .apply { setRequestProperty("Authorization", "Bearer $token") }.inputStream.reader().readText()
        .let { JsonParser.parseString(it).asJsonArray.map { a -> a.asJsonObject }.first { a -> a.get("kind").asString == "other" } }

    @Test
    fun theGooglePickerSavesTheDroppedPinWithItsAddress() {
        val intent = pickerIntent()
        assertEquals(GoogleAddressMapsActivity::class.java.name, intent.component?.className)
        val picker = Robolectric.buildActivity(GoogleAddressMapsActivity::class.java, intent).setup().get()
        // Once the picker shows the place at its first centre (the country's), the user drags the map: its centre is the pin.
        awaitUntil { picker.mapViewModel.statusMessage.get() == "Al Olaya" }
        (picker.supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment)
            .getMapAsync { it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(24.8106, 46.61), 17f)) }
        chooseTypeAndSave(picker, picker.mapViewModel, "Al Malqa")

        val saved = savedOther()
        assertEquals(listOf("Al Malqa", "Other", "24.8106", "46.61"), listOf("location", "title", "latitude", "longitude").map { saved.get(it).asString })
    }

    /** The Huawei build's picker (its own start intent: this build is the Google one) on the Huawei map. */
    @Test
    fun theHuaweiPickerSavesTheDroppedPinWithItsAddress() {
        val intent = pickerIntent().setClass(app, HuaweiAddressMapsActivity::class.java)
        val picker = Robolectric.buildActivity(HuaweiAddressMapsActivity::class.java, intent).setup().get()
        awaitUntil { picker.viewModel.statusMessage.get() == "Al Olaya" }
        (picker.supportFragmentManager.findFragmentById(R.id.huaweiMap) as com.huawei.hms.maps.SupportMapFragment)
            .getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(map: HuaweiMap) = map.animateCamera(HuaweiCameras.newLatLngZoom(HuaweiLatLng(24.8106, 46.61), 17f))
            })
        chooseTypeAndSave(picker, picker.viewModel, "Al Malqa")

        val saved = savedOther()
        assertEquals(listOf("Al Malqa", "24.8106", "46.61"), listOf("location", "latitude", "longitude").map { saved.get(it).asString })
    }
}
