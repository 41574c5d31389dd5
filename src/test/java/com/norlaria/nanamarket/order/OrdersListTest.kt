/*
 * Robolectric tests for the orders list, run against a backend, the screen's Firebase database for
 * live order statuses, and the default EventBus. The test class is itself an EventBus subscriber:
 * it counts status refresh events and collects exceptions thrown by other subscribers. Each test
 * registers it only partway through, so earlier events are not counted. rows() turns the laid-out
 * list into strings, with headers as their text and orders as number plus status, so whole lists
 * can be compared in one assertion.
 */
package com.norlaria.nanamarket.order

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper
import events.OrderRefreshDataEvent
import events.UpdateUserChatUnSeenNumberEvent
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.awaitUntil
import y8.DeepLinkParams
import y8.DeepLinkType

/** The orders link opens the user's orders: in progress and past, with live status. */
@RunWith(RobolectricTestRunner::class)
class OrdersListTest {
    /**
     * Started per test instance, and its URL is set as the staging base URL before any screen
     * exists. The retry test relies on this URL staying fixed.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    /**
     * EventBus catches exceptions thrown inside subscribers and reports them as
     * SubscriberExceptionEvent instead of failing the test, so they are gathered here for a test
     * to assert on.
     */
    private val failures = mutableListOf<Throwable>()

    @Subscribe
    fun onFailure(event: SubscriberExceptionEvent) { failures += event.throwable }

    /**
     * Number of OrderRefreshDataEvent posts seen since this instance registered.
     */
    private var statusesTold = 0

    @Subscribe
    fun onStatus(event: OrderRefreshDataEvent) { statusesTold++ }

    /**
     * The default bus is process-wide and would otherwise keep this instance registered into later
     * tests. Tests that never registered still reach this line; EventBus only logs that case.
     */
    @After
    fun stopBackend() { backend.stop(); EventBus.getDefault().unregister(this) }

    /**
     * Lays the list out in 1000×4000 so every position has a view holder, and throws if one does
     * not. Header rows are plain TextViews; order rows read as number and status, for example "#O2
     * Shopping".
     */
    private fun RecyclerView.rows(): List<String> {
        measure(0, 0); layout(0, 0, 1000, 4000)
        return (0 until adapter!!.itemCount).map { position ->
            val row = findViewHolderForAdapterPosition(position)!!.itemView
            (row as? TextView)?.text?.toString() ?: listOf(R.id.order_number, R.id.order_status)
                .joinToString(" ") { row.findViewById<TextView>(it).text }
        }
    }

    @Test
    fun theOrdersLinkListsTheOrdersAndTheirLiveStatus() {
        val mobile = "966501234567"
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = token))

        val host = host()
        // Feeds an orders link to the app's link observer, which starts the orders screen from the
        // host. That started intent is what gets built.
        DeepLinkViewHelper.linkObserver(host).onChanged(Pair(DeepLinkType.Orders, DeepLinkParams(arrayMapOf("action" to "orders"))))
        // The controller is kept so the screen can be destroyed later in the test.
        val controller = Robolectric.buildActivity(OrdersActivityTwo::class.java, shadowOf(host).nextStartedActivity).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.orders_recyclerView)
        awaitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The order being prepared is in progress and shown; the delivered one waits in the collapsed past orders.
        assertEquals(listOf("Orders in progress", "#O2 Shopping", "Past orders"), list.rows())

        // Writing orders/O2/level in the screen's database reaches its status listener, which
        // rewrites row 1.
        screen.firebaseDatabase.reference.child("orders").child("O2").child("level").setValue("Delivering")
        awaitUntil { list.rows()[1] == "#O2 Delivering" }
        assertEquals("#O2 Delivering", list.rows()[1])

        // A refresh, then leaving the screen, take its status listeners with them: a new status is told once, then no more.
        EventBus.getDefault().register(this)
        screen.onRefresh()
        // Once registered, the refresh's listener reports the current status once, so the count
        // goes to 1.
        awaitUntil { statusesTold == 1 }
        val level = screen.firebaseDatabase.reference.child("orders").child("O2").child("level")
        level.setValue("Reach Customer")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The new level is reported, so the count goes from 1 to 2 once the main looper runs.
        assertEquals(2, statusesTold)
        controller.destroy()
        level.setValue("Delivered")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // After destroy, the write to "Delivered" reaches no listener, so the count stays at 2.
        assertEquals(2, statusesTold)
    }

    @Test
    fun withoutTheServerTheScreenOffersARetryThatLoadsTheOrders() {
        val token = backend.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = token))
        // The port is saved before stopping, because the screen's client was pointed at
        // backend.url. Restarting on the same port makes that URL answer again.
        val port = java.net.URI(backend.url).port
        backend.stop()
        val screen = Robolectric.buildActivity(OrdersActivityTwo::class.java, OrdersActivityTwo.createIntent(host(), false)).setup().get()
        val noNet = screen.findViewById<View>(R.id.nointent)
        // With the server down, the load fails and the no-connection view appears.
        awaitUntil { noNet.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, noNet.visibility)

        backend.start(port)
        screen.findViewById<View>(R.id.ic__core_button_retry).performClick()
        // Runs the main looper's tasks that fall due within one second of simulated time after the
        // retry click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val list = screen.findViewById<RecyclerView>(R.id.orders_recyclerView)
        awaitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // A successful load hides the no-connection view again.
        assertEquals(View.GONE, noNet.visibility)
        assertEquals("Orders in progress", list.rows()[0])
    }

    @Test
    fun aUserWithoutOrdersSeesTheEmptyViewAndAChatUpdateSparesACollapsedList() {
        val token = backend.signIn("966503334455", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966503334455", userId = "1003", userToken = token))
        // User 1003 has no orders, so the empty view shows and the orders container stays hidden.
        val empty = Robolectric.buildActivity(OrdersActivityTwo::class.java, OrdersActivityTwo.createIntent(host(), false)).setup().get()
        awaitUntil { empty.findViewById<View>(R.id.cartEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.orders_not_empty).visibility)

        // Sara's list with the orders in progress collapsed: O2's chat update finds the past orders' header in its row.
        val saraToken = backend.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = saraToken))
        val list = Robolectric.buildActivity(OrdersActivityTwo::class.java, OrdersActivityTwo.createIntent(host(), false)).setup().get()
            .findViewById<RecyclerView>(R.id.orders_recyclerView)
        awaitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Lays the list out so that position 0 has a view holder to click.
        list.rows()
        // Clicking the in-progress header collapses it, which removes #O2's row. That leaves two
        // rows, and position 1 is now the past orders header.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listOf("Orders in progress", "Past orders"), list.rows())
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(UpdateUserChatUnSeenNumberEvent("O2"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Any exception thrown by a subscriber while handling O2's chat update would have been
        // collected here.
        assertEquals(listOf<Throwable>(), failures)
        assertEquals(listOf("Orders in progress", "Past orders"), list.rows())
    }

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()
}
