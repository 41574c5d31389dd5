/*
 * Drives the login screens under Robolectric against a local Backend whose URL becomes the staging
 * base URL as each test instance is built. Each test starts at MobileNumberActivity through
 * mobileScreen, takes the ActivationActivity intent that screen starts, builds that activity from
 * it, and types a code read from the backend for the full number, the chosen country's prefix
 * followed by the entered digits. Answers from the backend are waited for with awaitOnMainLooper
 * and awaitUntil rather than a single idle of the main looper.
 */
package com.norlaria.nanamarket.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import backend.Backend
import com.norlaria.nanamarket.R
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import r8.ActivityActivationTwoBinding
import r8.ActivityMobaileNumberBinding
import sa.pellario.home.presentation.HomeActivity
import testing.awaitOnMainLooper
import testing.awaitUntil
import utils.TokenValidator

/** Login: a mobile number gets an activation code, and the code signs the user in and opens home. */
@RunWith(RobolectricTestRunner::class)
class MobileLoginTest {
    /**
     * The base URL is set before any screen is built, so the screens' network clients reach this
     * backend.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    /**
     * Each instance starts from an empty UserModel, so a session saved by an earlier test cannot
     * change sign-in or routing here.
     */
    init {
        LocaleProvider.saveUserModel(UserModel())
    }

    @After
    fun stopBackend() = backend.stop()

    /** The user picks a country in the chooser (the first, Saudi Arabia, unless told), then enters the number. */
    private fun mobileScreen(mobile: String, country: Int = 0): Activity {
        val screen = Robolectric.buildActivity(MobileNumberActivity::class.java).setup().get()
        // The flag chooser is opened only once countriesResult has a value, so the chooser has the
        // countries to list.
        awaitOnMainLooper { screen.viewModel.countriesResult.value }!!
        screen.findViewById<View>(R.id.iv_flag).performClick()
        // Idling runs the click, so the chooser dialog exists before getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(country)
        val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The chosen country is read from the binding on the content root; waiting until it is
        // non-null makes the number go in after the selection has taken effect.
        awaitOnMainLooper { DataBindingUtil.getBinding<ActivityMobaileNumberBinding>(root)!!.country }!!
        screen.findViewById<EditText>(R.id.mobile).setText(mobile)
        // For a number the country accepts, this click leads MobileNumberActivity to start
        // ActivationActivity.
        screen.findViewById<View>(R.id.btn_next).performClick()
        return screen
    }

    @Test
    fun theActivationCodeSentToTheMobileSignsTheUserInAndOpensHome() {
        val mobile = mobileScreen("501234567")
        val activation: Intent = awaitOnMainLooper { shadowOf(mobile).nextStartedActivity }!!
        assertEquals(ActivationActivity::class.java.name, activation.component!!.className)

        val screen = Robolectric.buildActivity(ActivationActivity::class.java, activation).setup().get()
        // Typing the code alone moves the screen on, with no button clicked; the code is looked up
        // under "966" followed by the entered number.
        screen.findViewById<EditText>(R.id.edittext_activation).setText(backend.activationCode("966501234567"))
        val home = awaitOnMainLooper { shadowOf(screen).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        // The sign-in has saved a token that TokenValidator accepts.
        assertTrue(TokenValidator.isTokenValid())
    }

    @Test
    fun aWrongCodeIsToldOnTheActivationScreenAndTheRightOneThenSignsIn() {
        val activation = awaitOnMainLooper { shadowOf(mobileScreen("501234567")).nextStartedActivity }!!
        val screen = Robolectric.buildActivity(ActivationActivity::class.java, activation).setup().get()
        val code = backend.activationCode("966501234567")!!
        val progress = screen.findViewById<View>(R.id.code_progress)
        // For a four-digit code the typed value always differs and keeps four digits: "0427"
        // becomes "0428", and "9999" wraps to 10000 % 10000 = 0, typed as "0000".
        screen.findViewById<EditText>(R.id.edittext_activation).setText("%04d".format((code.toInt() + 1) % 10000))
        // A progress shows while the code is checked.
        DataBindingUtil.findBinding<ActivityActivationTwoBinding>(progress)!!.executePendingBindings()
        assertEquals(View.VISIBLE, progress.visibility)
        // The toast and the hidden progress are awaited together, so the assertions below run once
        // the check has finished.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "The activation code is wrong" && progress.visibility == View.GONE }
        assertEquals("The activation code is wrong", ShadowToast.getTextOfLatestToast())
        // A wrong code leaves the screen open; in this test isFinishing, not a started intent,
        // marks the later successful sign-in.
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.edittext_activation).setText(code)
        awaitUntil { screen.isFinishing }
        assertTrue(TokenValidator.isTokenValid())
    }

    /** The resend options wait for the first countdown (shown while it runs), and again for the countdown of a call asked for. */
    @Test
    fun theResendOptionsWaitForTheirCountdowns() {
        val activation = awaitOnMainLooper { shadowOf(mobileScreen("501234567")).nextStartedActivity }!!
        val screen = Robolectric.buildActivity(ActivationActivity::class.java, activation).setup().get()
        // Re-reads, on each call, whether the options are enabled, in the order SMS, then call.
        val options = { listOf(R.id.sms_subtitle, R.id.call_subtitle).map { screen.findViewById<View>(it).isEnabled } }
        awaitUntil { options() == listOf(false, false) }
        // The countdown shows while it runs.
        val remaining = screen.findViewById<android.widget.TextView>(R.id.remaining_time)
        awaitUntil { remaining.text.matches(Regex("0\\d:\\d\\d")) }
        assertTrue(remaining.isShown)

        // Advancing the main looper's clock by two minutes lets the first countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2))
        awaitUntil { options() == listOf(true, true) }
        screen.findViewById<View>(R.id.call_subtitle).performClick()
        // Asking for a call disables both options again while its own countdown runs.
        awaitUntil { options() == listOf(false, false) }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.call_timer).visibility)
    }

    /** A new user with a UAE number is a UAE user once signed in (the country the stand-in's navigation answer names). */
    @Test
    fun aNewUsersCountryIsTheOneOfTheNumbersPrefix() {
        // Index 1 in the chooser; the code is then looked up under "971" followed by the number.
        val activation = awaitOnMainLooper { shadowOf(mobileScreen("502223344", country = 1)).nextStartedActivity }!!
        val screen = Robolectric.buildActivity(ActivationActivity::class.java, activation).setup().get()
        screen.findViewById<EditText>(R.id.edittext_activation).setText(backend.activationCode("971502223344"))
        awaitOnMainLooper { shadowOf(screen).nextStartedActivity }!!
        // Blocks for the first value of the selected-country flow on each call.
        val country = { runBlocking { screen.loginViewModel.getSelectedCountryFlowUseCase().first() }?.countryCode }
        // Awaited because the country may be saved after home has been started.
        awaitUntil { country() == "ae" }
        assertEquals("ae", country())
    }

    @Test
    fun aNumberTheCountryRejectsIsNotSent() {
        val screen = mobileScreen("12345")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen).nextStartedActivity)
        // No started screen and no code under "96612345" show that the number was never sent.
        assertNull(backend.activationCode("96612345"))
    }
}
