/*
 * Feeds push messages straight into the Firebase and Huawei messaging services. It then checks the
 * notifications posted, the activities their content intents start, the events on the default
 * EventBus, and the preference flag that tracks whether a push token still needs uploading. A
 * message carries its text under key1 and a JSON payload with an action and a result. Each test
 * starts its own backend for the token upload. Only the order-status test registers this instance
 * with EventBus, so onLoad collects reloaded order ids into loaded just there.
 */
package com.norlaria.nanamarket.cloudMessaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import backend.Backend
import com.google.firebase.messaging.RemoteMessage
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.login.SplashActivity
import com.norlaria.nanamarket.order.OrderFullDetailActivity
import com.norlaria.nanamarket.order.Orders
import com.norlaria.nanamarket.order.OrdersActivityTwo
import com.norlaria.nanamarket.replacements.view.AlertReplacementsEndsActivity
import events.LoadOrderDataEvent
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import orders.OrderUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import testing.awaitUntil
import testing.launcherIntent

/** Push messages delivered to the app's services: each action notifies, refreshes or opens its screen; a new token is uploaded (a Huawei one by the next signed-in session's start). */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    /**
     * Order ids from LoadOrderDataEvent, appended by onLoad while this instance is registered.
     */
    private val loaded = mutableListOf<String?>()

    @Subscribe
    fun onLoad(event: LoadOrderDataEvent) { loaded += event.orderId }

    @After
    fun stop() { backend.stop(); EventBus.getDefault().unregister(this) }

    /**
     * Every notification posted during the test, read from the shadow NotificationManager.
     */
    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * android.text holds the notification's body; a missing one becomes the string null, which
     * matches no expected text.
     */
    private fun Notification.text() = extras.getCharSequence("android.text").toString()

    @Test
    fun anOrderStatusPushNotifiesOpensTheOrdersAndReloadsTheOpenList() {
        EventBus.getDefault().register(this)
        val service = Robolectric.setupService(FirebaseCloudMessagingService::class.java)
        // Order O9 is not saved here, and its notification opens the orders list rather than a
        // single order.
        service.onMessageReceived(RemoteMessage(mapOf(
            "key1" to "Your order is on its way", "payload" to """{"action":"order_status","result":{"order_id":"O9"}}""")))

        // single fails unless exactly one notification was posted.
        val notification = notifications().single()
        assertEquals("Your order is on its way", notification.text())
        assertEquals(OrdersActivityTwo::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // The reload event arrives later, so the test waits for it before checking that it named
        // O9.
        awaitUntil { loaded.isNotEmpty() }
        assertEquals(listOf("O9"), loaded)

        // A known order's push to the same service, the first notification still shown, opens that order.
        OrderUtils.saveOrder(Orders().apply { orderId = "O2"; storeId = "S1" })
        service.onMessageReceived(RemoteMessage(mapOf(
            "key1" to "Your order O2 was delivered", "payload" to """{"action":"order_status","result":{"order_id":"O2"}}""")))
        // Picked by text, because the O9 notification is still posted alongside it.
        val opened = shadowOf(notifications().single { it.text() == "Your order O2 was delivered" }.contentIntent).savedIntent
        assertEquals(OrderFullDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("O2", opened.getStringExtra("order_id"))
    }

    @Test
    fun aPlainPushAfterAnOrderStatusPushOpensTheSplash() {
        val service = Robolectric.setupService(FirebaseCloudMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf(
            "key1" to "Your order is on its way", "payload" to """{"action":"order_status","result":{"order_id":"O9"}}""")))
        // A payload with no action: its notification must open the splash, even though the message
        // before it was an order status.
        service.onMessageReceived(RemoteMessage(mapOf("key1" to "Fresh offers today", "payload" to """{"title":"Offers"}""")))

        val plain = notifications().single { it.text() == "Fresh offers today" }
        assertEquals(SplashActivity::class.java.name, shadowOf(plain.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aReplacementPushInTheForegroundOpensTheAlertWithoutANotification() {
        // No key1 text is sent; the payload gives the order and an end time, which reach the alert
        // as extras.
        Robolectric.setupService(FirebaseCloudMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(
            "payload" to """{"action":"order_product_replacement","result":{"order_id":"O2","end_time":1700000000000}}""")))

        // In the foreground the app starts the alert itself, which shows up as the application's
        // next started activity.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AlertReplacementsEndsActivity::class.java.name, opened.component!!.className)
        assertEquals("O2", opened.getStringExtra("ORDER_ID"))
        assertEquals(1700000000000L, opened.getLongExtra("NOIFICATION_END_TIME", 0))
        // No notification is posted for it.
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun huaweiOrderStatusPushesOpenEachItsOrder() {
        // One Huawei service receives both pushes, each sent after its order is saved, so both are
        // known orders.
        val service = Robolectric.setupService(HuaweiCloudMessagingService::class.java)
        listOf("O1", "O2").forEach { id ->
            OrderUtils.saveOrder(Orders().apply { orderId = id; storeId = "S1" })
            service.onMessageReceived(com.huawei.hms.push.RemoteMessage(mapOf(
                "key1" to "Your order $id is ready", "payload" to """{"action":"order_status","result":{"order_id":"$id"}}""")))
        }

        // Each notification shown opens its own order (one posted under another's random id takes its place).
        val shown = notifications()
        // At least O2's notification is still shown, whichever of the two took the other's place.
        assertTrue(shown.any { it.text() == "Your order O2 is ready" })
        shown.forEach {
            val opened = shadowOf(it.contentIntent).savedIntent
            assertEquals(OrderFullDetailActivity::class.java.name, opened.component!!.className)
            // The text names the order its intent opens, so a notification paired with another
            // order's intent fails here.
            assertEquals(it.text(), "Your order ${opened.getStringExtra("order_id")} is ready")
        }
    }

    @Test
    fun aNewTokenIsUploadedForTheSignedInUserAHuaweiOneWhenTheSessionStarts() {
        // The device id returned by the sign-in is saved with the user, alongside the token.
        val session = backend.signIn("966501234567", "a1")
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = session.get("access_token").asString,
            userDeviceId = session.get("device_id").asString))
        Robolectric.setupService(FirebaseCloudMessagingService::class.java).onNewToken("push-1")
        // A Firebase token is uploaded at once; the flag is read with a default of true, so a
        // missing key counts as pending, and it turns false when the upload is done.
        awaitUntil { !AppController.preferences.getBoolean("needUpdateFcmToken", true) }
        assertFalse(AppController.preferences.getBoolean("needUpdateFcmToken", true))

        // A Huawei token is not uploaded yet; the flag is read with a default of false, so only a
        // value actually written as true passes.
        Robolectric.setupService(HuaweiCloudMessagingService::class.java).onNewToken("push-2")
        assertTrue(AppController.preferences.getBoolean("needUpdateFcmToken", false))
        // Starting the splash for this signed-in user uploads the pending token, and the wait
        // below sees the flag cleared.
        Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup()
        awaitUntil { !AppController.preferences.getBoolean("needUpdateFcmToken", true) }
    }

    @Test
    fun aHuaweiChatPushInTheBackgroundOpensTheSplash() {
        // With no running processes the app counts as in the background, unlike in the replacement
        // test above.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).setProcesses(emptyList())
        Robolectric.setupService(HuaweiCloudMessagingService::class.java).onMessageReceived(com.huawei.hms.push.RemoteMessage(mapOf(
            "key1" to "New message", "payload" to """{"action":"notify_client_chat","result":{"order_id":"O2"}}""")))

        // In the background the chat push posts one notification, and it opens the splash rather
        // than the order.
        val notification = notifications().single()
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
