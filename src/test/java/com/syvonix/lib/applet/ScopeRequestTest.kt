package com.syvonix.lib.applet

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.sdk.api.IScopeStatusChangeHandler
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
    fun theHostAppsScopeHandlerIsToldTheAnswerInTheAppletsActivity() {
        FinAppEnv.setup(FinAppConfig().apply { scopeStatusChangeHandlerClass = ScopeChanges::class.java.name }, false)
        bindFinAppService()
        val home = Robolectric.buildActivity(FinAppHomeActivity::class.java, Intent(host.activity, FinAppHomeActivity::class.java)
            .putExtra("EXTRA_FIN_APP_INFO", gSon.toJson(AppletLaunchExample.info))).setup().get().awaitApplet()
        ScopeChanges.told.clear()
        AppletScopeManager(home, AppletLaunchExample.APP_ID)
            .requestScope(home.getAppHost(), ScopeRequest().apply { addScope("scope.camera") }) { answers += it }
        answer(DialogInterface.BUTTON_NEGATIVE)

        assertEquals(listOf("${AppletLaunchExample.APP_ID} scope.camera DISALLOW"), ScopeChanges.told)
    }

    /** A host app's scope handler, as its config names it. */
    class ScopeChanges : IScopeStatusChangeHandler {
        override fun onScopeStatusChange(context: Context, appId: String, scope: String, status: AppletScopeBean.Status) {
            told += "$appId $scope $status"
        }

        companion object {
            val told = mutableListOf<String>()
        }
    }

    @Test
    fun underTheDescriptionStrategyAScopeWithNoDescriptionIsRefused() {
        host.finAppConfig.authDescStrategy = 2
        request("scope.camera")

        assertEquals(listOf(false), answers)
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }
}
