/*
 * Tests the notification settings screen in three phases. While the backend is stopped, the list
 * stays hidden. After the backend restarts on the same port and the activity is paused and
 * resumed, the toggles load. After one switch is clicked, the change is read back through a raw
 * HTTP call and through a fresh activity. switches reads each row's checked state, and
 * onTheBackend fetches the stored settings with the user's bearer token.
 */
package com.norlaria.nanamarket.user

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.user.view.NotificationSettingsActivity
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil
import java.net.HttpURLConnection
import java.net.URL

/** The notification toggles show once loaded from the backend, and a switched one stays switched. */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    private fun RecyclerView.switches(): List<Boolean> {
        // Measuring and laying the list out by hand binds its rows, so
        // findViewHolderForAdapterPosition finds a holder for each one; a row beyond the 1000 by
        // 2000 area would have none, and the !! would fail.
        measure(0, 0); layout(0, 0, 1000, 2000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<SwitchCompat>(R.id.switchStatus).isChecked }
    }

    @Test
    fun togglesLoadAndSave() {
        val mobile = "966501234567"
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userToken = token))
        // Settings that could not load are not shown; back on the screen, they load.
        val port = URL(backend.url).port
        backend.stop()
        val controller = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.rvNotifications)
        awaitUntil { list.visibility == View.GONE }
        backend.start(port)
        controller.pause().resume()
        awaitUntil { (list.adapter?.itemCount ?: 0) > 0 && list.visibility == View.VISIBLE }
        assertEquals(listOf(true, true, false), list.switches())

        // Position 2 is the third toggle, loaded as off, so this click turns it on.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<SwitchCompat>(R.id.switchStatus).performClick()
        // The backend now has the chat messages on; a new visit shows it.
        awaitUntil { onTheBackend(token).contains("\"type\":\"chat\",\"title\":\"Chat messages\",\"status\":\"1\"") }
        val again = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvNotifications)
        awaitUntil { (again.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf(true, true, true), again.switches())
    }

    private fun onTheBackend(token: String) = (URL(backend.url + "user/notifications").openConnection() as HttpURLConnection)
        .apply { setRequestProperty("Authorization", "Bearer $token") }.inputStream.reader().readText()
}
