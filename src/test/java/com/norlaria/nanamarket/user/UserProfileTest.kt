/*
 * Fills the profile screen's name and e-mail fields and taps the toolbar's save action three
 * times, reading the latest toast each time. A blank name and then a malformed e-mail are refused
 * with their own string resources. A valid pair is saved, and afterwards the stored user model
 * carries both values. The expected texts come from the app's resources through string, not from
 * literals.
 */
package com.norlaria.nanamarket.user

import android.widget.EditText
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.user.view.UserProfileActivity
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import testing.awaitUntil

/** Editing the profile: a name and a well-formed e-mail are saved on the backend; the code's checks stop the rest. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun savesNameAndEmailAndChecksThem() {
        val mobile = "966501234567"
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userName = "Sara Haddad",
            userToken = backend.signIn(mobile, "a1").get("access_token").asString))
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.full_name)
        val email = screen.findViewById<EditText>(R.id.email)
        val save = screen.findViewById<android.view.View>(R.id.imgToolbarAction)

        // The toast is read right after the click, with no wait, so the name check has to finish
        // before anything is sent.
        name.setText(" ")
        save.performClick()
        assertEquals(string(R.string.please_enter_your_first_and_second_name), ShadowToast.getTextOfLatestToast())

        name.setText("Sara H.")
        email.setText("not-an-email")
        save.performClick()
        assertEquals(string(R.string.please_enter_your_email_right), ShadowToast.getTextOfLatestToast())

        email.setText("sara@example.com")
        save.performClick()
        // Only the success message depends on the backend's answer, so it is awaited rather than
        // read at once.
        awaitUntil { ShadowToast.getTextOfLatestToast() == string(R.string.done_update_info) }
        assertEquals("sara@example.com", LocaleProvider.getUserModel().userEmail)
        assertEquals("Sara H.", LocaleProvider.getUserModel().userName)
    }
}
