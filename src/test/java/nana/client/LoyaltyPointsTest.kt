/*
 * Checks the loyalty points screen against a Backend seeded with three point entries placed
 * relative to the current time. The first test signs in, waits for the home screen's balance, and
 * taps it. It then starts MainActivity with the intent home launched and checks the total, the
 * exchange rate, the nearest expiry date, the entries, and the questions page with its Back steps.
 * The second test stops the backend so loading fails, then restarts it on the same port, signs in
 * again and retries.
 */
package nana.client

import android.view.View
import android.widget.TextView
import backend.Backend
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norlaria.nanamarket.R
import fx.SetStagingBaseUrlUseCase
import java.time.Instant
import java.time.ZoneOffset
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import nana.client.presentation.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sa.pellario.home.presentation.HomeActivity
import testing.awaitCompose
import testing.awaitUntil
import testing.clickText
import testing.composeTexts

/** The loyalty points, opened from the home screen's balance, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoyaltyPointsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    private val now = System.currentTimeMillis()

    /** 150 points awarded 10 days ago, 40 that end in 15 days, 70 that ended already. */
    private val seed = Backend.loadSeed().apply {
        getAsJsonObject("loyalty").add("points", JsonArray().apply {
            add(points(150, now - 10 * day, "Order reward"))
            add(points(40, now - 350 * day, "Welcome gift"))
            add(points(70, now - 400 * day, "Old reward"))
        })
    }
    /**
     * A var, since the second test replaces it with a backend restarted on the same port.
     */
    private var backend = Backend(seed).start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    private fun points(points: Int, awarded: Long, title: String) = JsonObject().apply {
        // The user_id "1001" must match the userId saved at sign-in for these points to belong to
        // that user.
        addProperty("user_id", "1001"); addProperty("points", points); addProperty("awarded", awarded); addProperty("title", title)
    }

    private fun signIn() {
        val session = backend.signIn("966501234567", "loyalty")
        // Stores the backend's access token in the user model, which is where the screens read the
        // session from.
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = session.get("access_token").asString))
    }

    @Test
    fun theHomeBalanceOpensThePointsAndTheirQuestions() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val balance = home.findViewById<TextView>(R.id.tvLoyaltyPoints)
        // The balance becomes visible only once the points have loaded, so it is only tapped after
        // that.
        awaitUntil { balance.visibility == View.VISIBLE }
        balance.performClick()
        val screen = Robolectric.buildActivity(MainActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        // The expiry shown is that of the points ending soonest, now plus 15 days, as a date in
        // UTC.
        val expiry = Instant.ofEpochMilli(now + 15 * day).atZone(ZoneOffset.UTC).toLocalDate()
        val shown = listOf("190 points", "Exchange rate: 100 points = 1 SAR", "Points expire on $expiry", "Order reward", "+150", "Welcome gift", "+40")
        awaitCompose { composeTexts(screen).containsAll(shown) }
        assertTrue(composeTexts(screen).toString(), composeTexts(screen).containsAll(shown) && "Old reward" !in composeTexts(screen))

        clickText(screen, "Frequent questions")
        awaitCompose { "How do I earn points?" in composeTexts(screen) }
        assertTrue(composeTexts(screen).containsAll(listOf("How do I earn points?", "Points last a year from the day they are awarded.")))
        // The first Back returns from the questions to the points, and the second closes the
        // screen.
        clickText(screen, "Back")
        awaitCompose { "190 points" in composeTexts(screen) }
        clickText(screen, "Back")
        awaitCompose { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aReportThatCouldNotBeLoadedIsToldAndRetried() {
        signIn()
        val port = backend.url.substringAfter("127.0.0.1:").substringBefore("/").toInt()
        backend.stop()
        val screen = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app, "loyaltyPoints")).setup().get()
        awaitCompose { "Your points could not be loaded" in composeTexts(screen) }
        assertTrue(composeTexts(screen).toString(), "Your points could not be loaded" in composeTexts(screen))

        backend = Backend(seed).start(port)
        // Signs in again against the restarted backend, so the retry carries a session that
        // backend issued.
        signIn()
        clickText(screen, "Retry")
        awaitCompose { "190 points" in composeTexts(screen) }
        assertTrue(composeTexts(screen).toString(), "190 points" in composeTexts(screen))
    }
}
