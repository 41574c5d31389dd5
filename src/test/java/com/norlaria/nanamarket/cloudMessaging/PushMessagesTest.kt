package com.norlaria.nanamarket.cloudMessaging

import android.app.NotificationManager
import android.content.Context
import backend.Backend
import com.google.firebase.messaging.RemoteMessage
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.order.OrdersActivityTwo
import com.norlaria.nanamarket.replacements.view.AlertReplacementsEndsActivity
import events.LoadOrderDataEvent
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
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

/** Push messages delivered to the app's services: each action notifies, refreshes or opens its screen; a new token is uploaded. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val loaded = mutableListOf<String?>()

    @Subscribe
    fun onLoad(event: LoadOrderDataEvent) { loaded += event.orderId }

    @After
    fun stop() { backend.stop(); EventBus.getDefault().unregister(this) }

    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun anOrderStatusPushNotifiesOpensTheOrdersAndReloadsTheOpenList() {
        EventBus.getDefault().register(this)
        Robolectric.setupService(FirebaseCloudMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(
            "key1" to "Your order is on its way", "payload" to """{"action":"order_status","result":{"order_id":"O9"}}""")))

        val notification = notifications().single()
        assertEquals("Your order is on its way", notification.extras.getCharSequence("android.text").toString())
        assertEquals(OrdersActivityTwo::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        awaitUntil { loaded.isNotEmpty() }
        assertEquals(listOf("O9"), loaded)
    }

    @Test
    fun aReplacementPushInTheForegroundOpensTheAlertWithoutANotification() {
        Robolectric.setupService(FirebaseCloudMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(
            "payload" to """{"action":"order_product_replacement","result":{"order_id":"O2","end_time":1700000000000}}""")))

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AlertReplacementsEndsActivity::class.java.name, opened.component!!.className)
        assertEquals("O2", opened.getStringExtra("ORDER_ID"))
        assertEquals(1700000000000L, opened.getLongExtra("NOIFICATION_END_TIME", 0))
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun aNewTokenIsUploadedForTheSignedInUser() {
        val token = backend.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = token))
        Robolectric.setupService(FirebaseCloudMessagingService::class.java).onNewToken("push-1")
        awaitUntil { !AppController.preferences.getBoolean("needUpdateFcmToken", true) }
        assertFalse(AppController.preferences.getBoolean("needUpdateFcmToken", true))
    }

    @Test
    fun aHuaweiChatPushInTheBackgroundOpensTheSplash() {
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).setProcesses(emptyList())
        Robolectric.setupService(HuaweiCloudMessagingService::class.java).onMessageReceived(com.huawei.hms.push.RemoteMessage(mapOf(
            "key1" to "New message", "payload" to """{"action":"notify_client_chat","result":{"order_id":"O2"}}""")))

        val notification = notifications().single()
        assertEquals(com.norlaria.nanamarket.login.SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
