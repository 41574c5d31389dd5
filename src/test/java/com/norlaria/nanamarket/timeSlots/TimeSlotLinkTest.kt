package com.norlaria.nanamarket.timeSlots

import android.app.Activity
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.awaitUntil
import y8.DeepLinkParams
import y8.DeepLinkType

/** A time slot link opens its order's time slots, and picking one moves the order on the backend. */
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

    @Test
    fun theLinkOpensTheOrdersTimeSlotsAndPickingOneMovesTheOrder() {
        val mobile = "966501234567"
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = token))
        // The link's order, loaded as DeepLinkViewModel.loadOrderDetails does before it posts the link.
        orders.getOrder("O2", false).blockingGet()

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkViewHelper.linkObserver(host).onChanged(
            Pair(DeepLinkType.TimeSlot, DeepLinkParams(arrayMapOf("orderId" to "O2", "latitude" to "24.69", "longitude" to "46.685"))))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TimeSlotsActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(TimeSlotsActivity::class.java, intent).setup().get()
        val dates = screen.findViewById<RecyclerView>(R.id.dates_recycler_view)
        val times = screen.findViewById<RecyclerView>(R.id.times_recycler_view)
        awaitUntil { (dates.adapter?.itemCount ?: 0) > 0 }
        // Store S1's three days of hourly slots from 07:00 to 23:00.
        val days = (dates.adapter as TimeSlotDatesAdapter).getData()
        assertEquals(listOf(16, 16, 16), days.map { it.times!!.size })
        dates.click(days.indexOfFirst { day -> day.times!!.any { it.valid } })
        val slots = (times.adapter as TimeSlotsTimesAdapter).getData()
        val chosen = slots.first { it.valid }
        times.click(slots.indexOf(chosen))
        screen.findViewById<android.view.View>(R.id.save_button).performClick()

        awaitUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
        val order = orders.getOrder("O2", false).blockingGet().body!!.orders!!.single()
        assertEquals(chosen.deliveryTimeId, order.timeSlot.deliveryTimeId)
    }
}
