package com.syvonix.lib.applet

import android.content.DialogInterface
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** A scope an API needs goes through the chain: the user is asked once, the answer is stored and told. */
@RunWith(RobolectricTestRunner::class)
class ScopeRequestTest {

    private val host = TestHost()
    private val answers = mutableListOf<Boolean>()

    @Before
    fun setUp() = FinAppEnv.setup(FinAppConfig(), false)

    private fun request(scope: String) = AppletScopeManager(host.activity, host.appId)
        .requestScope(host, ScopeRequest().apply { addScope(scope) }) { answers += it }

    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theUserIsAskedOnceAndTheAnswerIsKept() {
        request("scope.camera")
        answer(DialogInterface.BUTTON_POSITIVE)
        request("scope.record")
        answer(DialogInterface.BUTTON_NEGATIVE)
        request("scope.camera")
        request("scope.record")

        assertEquals(listOf(true, false, true, false), answers)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun underTheDescriptionStrategyAScopeWithNoDescriptionIsRefused() {
        host.finAppConfig.authDescStrategy = 2
        request("scope.camera")

        assertEquals(listOf(false), answers)
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }
}
