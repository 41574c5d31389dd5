/*
 * Drives the Compose login in MainActivity against a local Backend whose URL becomes the staging
 * base URL before any screen starts. Each test launches the screen from MainActivity.createIntent
 * with no target, waits for the country line, and then types and clicks by visible label. The
 * await helper polls Compose until a text appears and then asserts it, with the texts on screen as
 * the failure message. The tests cover a full sign-up ending in HomeActivity, the language switch
 * to a right-to-left layout, and a number refused before it is sent.
 */
package nana.client

import android.app.Activity
import androidx.compose.ui.unit.LayoutDirection
import backend.Backend
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import nana.client.presentation.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sa.pellario.home.presentation.HomeActivity
import testing.awaitCompose
import testing.clickText
import testing.composeLayoutDirection
import testing.composeTexts
import testing.launcherIntent
import testing.typeInto

/** The Compose login on MainActivity's own start intent, against the backend stand-in (the remote config's verification variant "B"). */
@RunWith(RobolectricTestRunner::class)
class ComposeLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started in the constructor, so the staging URL is set before init and before any activity
     * reads it.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    init {
        // Begins each test as a blank user, so the screen shows the login rather than a session.
        LocaleProvider.saveUserModel(UserModel())
        launcherIntent()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun login(): Activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app, null)).setup().get()

    private fun Activity.await(text: String) {
        awaitCompose { text in composeTexts(this) }
        assertTrue(composeTexts(this).toString(), text in composeTexts(this))
    }

    @Test
    fun aNewNumberIsVerifiedAndTheRegistrationCompletedBeforeHome() {
        val screen = login()
        screen.await("+966 Saudi Arabia")
        typeInto(screen, "Mobile number", "509876543")
        clickText(screen, "Next")
        screen.await("Accept")
        clickText(screen, "Accept")

        screen.await("966509876543")
        val code = backend.activationCode("966509876543")!!
        // Types whichever of "0000" and "1111" differs from the real code, so the code entered is
        // always wrong.
        typeInto(screen, "Code", if (code == "0000") "1111" else "0000")
        screen.await("The activation code is wrong")
        typeInto(screen, "Code", code)

        screen.await("Complete your registration")
        clickText(screen, "Save")
        // Saving an empty name is refused first, and then a single word is refused; only "Omar
        // Saleh", with two words, is accepted.
        screen.await("Please enter your name")
        typeInto(screen, "First and second name", "Omar")
        clickText(screen, "Save")
        screen.await("Enter your first and second name")
        typeInto(screen, "First and second name", "Omar Saleh")
        clickText(screen, "Save")
        // Waits until the screen starts another activity, then checks it is HomeActivity and that
        // the name was stored in the user model.
        awaitCompose { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
        assertEquals("Omar Saleh", LocaleProvider.getUserModel().userName)
    }

    @Test
    fun theLanguageSwitchShowsTheLoginInArabicAtOnce() {
        val screen = login()
        screen.await("+966 Saudi Arabia")
        assertEquals(LayoutDirection.Ltr, composeLayoutDirection(screen, "Next"))
        // Tapping the Arabic label flips the layout to right-to-left and stores "ar" as the user's
        // language.
        clickText(screen, "العربية")
        awaitCompose { composeLayoutDirection(screen, "Next") == LayoutDirection.Rtl }
        assertEquals(LayoutDirection.Rtl, composeLayoutDirection(screen, "Next"))
        assertEquals("ar", LocaleProvider.getUserModel().language)
    }

    @Test
    fun aNumberNotOfTheCountryIsRefusedBeforeItIsSent() {
        val screen = login()
        screen.await("+966 Saudi Arabia")
        // Next with no number, then Accept, brings up the validation message before any number is
        // typed.
        clickText(screen, "Next")
        screen.await("Accept")
        clickText(screen, "Accept")
        screen.await("Please enter a valid mobile number")
        // This number starts with 4 rather than 5, and the test expects it to be refused as not a
        // number of the selected country.
        typeInto(screen, "Mobile number", "409876543")
        clickText(screen, "Next")
        // There is no event to wait for when nothing happens, so the test gives the screen ten
        // rounds of about 50 ms to show a wrongly sent number.
        repeat(10) { awaitCompose { true }; Thread.sleep(50) }
        // The refused number was never shown on screen and never received an activation code from
        // the backend.
        assertTrue("966409876543" !in composeTexts(screen) && backend.activationCode("966409876543") == null)
        assertTrue(composeTexts(screen).contains("Please enter a valid mobile number"))
    }
}
