package com.norlaria.nanamarket.timeSlots

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper
import com.norlaria.nanamarket.order.OrdersApi
import com.norlaria.nanamarket.order.OrdersRepository
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotDatesAdapter
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsActivity
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsTimesAdapter
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.awaitUntil
import java.net.URI
import y8.DeepLinkParams
import y8.DeepLinkType

/**
 * A time slot link opens its order's time slots with the store's notes, and picking one (Save waits for it) moves the
 * order on the backend; an order not on the device, the stand-in down and a store with no slots are told.
 */
@RunWith(RobolectricTestRunner::class)
class TimeSlotLinkTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val orders = OrdersRepository(NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase())
        .create(OrdersApi::class.java))

    @After
    fun stopBackend() = backend.stop()

    private fun RecyclerView.click(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The user signed in, and the link's order loaded as DeepLinkViewModel.loadOrderDetails does before it posts the link. */
    private fun signInAndLoadOrder(mobile: String, userId: String, orderId: String) {
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = userId, userToken = token))
        orders.getOrder(orderId, false).blockingGet()
    }

    /** The intent that the order's time slot link starts. */
    private fun openLink(orderId: String, latitude: String, longitude: String): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkViewHelper.linkObserver(host).onChanged(
            Pair(DeepLinkType.TimeSlot, DeepLinkParams(arrayMapOf("orderId" to orderId, "latitude" to latitude, "longitude" to longitude))))
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun theLinkOpensTheOrdersTimeSlotsAndPickingOneMovesTheOrder() {
        signInAndLoadOrder("966501234567", "1001", "O2")
        val intent = openLink("O2", "24.69", "46.685")
        assertEquals(TimeSlotsActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(TimeSlotsActivity::class.java, intent).setup().get()
        val dates = screen.findViewById<RecyclerView>(R.id.dates_recycler_view)
        val times = screen.findViewById<RecyclerView>(R.id.times_recycler_view)
        awaitUntil { (dates.adapter?.itemCount ?: 0) > 0 }
        // Store S1's three days of hourly slots from 07:00 to 23:00.
        val days = (dates.adapter as TimeSlotDatesAdapter).getData()
        assertEquals(listOf(16, 16, 16), days.map { it.times!!.size })
        assertEquals("Evening slots fill up first", screen.findViewById<TextView>(R.id.time_slots_notes).text.toString())
        // Save waits for a slot to be picked.
        val save = screen.findViewById<View>(R.id.save_button)
        assertFalse(save.isEnabled)
        dates.click(days.indexOfFirst { day -> day.times!!.any { it.valid } })
        val slots = (times.adapter as TimeSlotsTimesAdapter).getData()
        val chosen = slots.first { it.valid }
        times.click(slots.indexOf(chosen))
        awaitUntil { save.isEnabled }
        save.performClick()

        awaitUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
        val order = orders.getOrder("O2", false).blockingGet().body!!.orders!!.single()
        assertEquals(chosen.deliveryTimeId, order.timeSlot.deliveryTimeId)
    }

    @Test
    fun theStandInDownIsToldWithItsRetryAndAStoreWithNoSlotsSaysSo() {
        // An order the device has not loaded has no store to ask for: that is told, not waited for.
        Robolectric.buildActivity(TimeSlotsActivity::class.java, openLink("O4", "24.515", "39.575")).setup()
        awaitUntil { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.error_happen_try_again) }
        signInAndLoadOrder("966502223344", "1002", "O4")
        val port = URI(backend.url).port
        backend.stop()

        val screen = Robolectric.buildActivity(TimeSlotsActivity::class.java, openLink("O4", "24.515", "39.575")).setup().get()
        val retry = screen.findViewById<View>(R.id.retry_action)
        awaitUntil { retry.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.no_internet).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.times_layout).visibility)

        // Back up: the store's day is shorter than its one slot.
        backend.start(port)
        retry.performClick()
        awaitUntil { screen.findViewById<View>(R.id.no_time_slots).visibility == View.VISIBLE }
        assertEquals(View.GONE, retry.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.times_layout).visibility)
        assertFalse(screen.findViewById<View>(R.id.save_button).isEnabled)
    }
}
