package com.norlaria.nanamarket_v2.presentation.announcements

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import addressusecases.SetActiveAddressUseCase
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import db.AddressApi
import db.AddressRepository
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import testing.awaitUntil

/** The announcements screen lists those of the active address's area, newest first. */
@RunWith(RobolectricTestRunner::class)
class AnnouncementsTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    private fun activeAddress(latitude: String, longitude: String) = runBlocking {
        // Only the repository's stored active address matters to this test; no call on this API is
        // awaited here.
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java)
        SetActiveAddressUseCase(AddressRepository(api, RuntimeEnvironment.getApplication()))
            .execute(Address(addressId = "A1", kind = "home", title = "Home", latitude = latitude, longitude = longitude, accuracy = 10))
    }

    private fun titles(latitude: String, longitude: String): List<String> {
        activeAddress(latitude, longitude)
        val screen = Robolectric.buildActivity(AnnouncementsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_announcements)
        // The screen sets its adapter later, so the test waits for one before counting rows.
        awaitUntil { list.adapter != null }
        // The 4000-pixel height leaves room to bind every row; a row below it would have no
        // holder, and the !! would fail.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString()
        }
    }

    @Test
    fun listsTheAnnouncementsAroundTheActiveAddress() {
        // Between the Olaya and Malqa areas: both, the newer first, and not Jeddah's.
        assertEquals(listOf("New store in Malqa", "Free delivery in Olaya"), titles("24.75", "46.645"))
    }
}
