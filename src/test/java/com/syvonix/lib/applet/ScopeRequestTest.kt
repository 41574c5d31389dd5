/*
 * Launches the example applet's home and asks for scopes either through a page handler or through
 * an AppletScopeManager built on the activity, answering the alert by clicking its buttons. Each
 * answer a request gets is appended to answers, so a test can check the order of grants and
 * refusals. ShadowDialog's list of shown dialogs counts how many times the user was asked. Every
 * click is followed by idling the main looper, so the answer arrives before the next request.
 */
package com.syvonix.lib.applet

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.sdk.api.IScopeStatusChangeHandler
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** A scope an API needs goes through the chain in the applet's activity: the user is asked once, the answer is stored and told. */
@RunWith(RobolectricTestRunner::class)
class ScopeRequestTest {

    /**
     * The Boolean result of each request, in the order the callbacks arrive.
     */
    private val answers = mutableListOf<Boolean>()

    /** The example applet's home, the host app set up with [config]. */
    private fun home(config: FinAppConfig = FinAppConfig()) =
        Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent(config)).setup().get().awaitApplet()

    /**
     * Each request builds a new manager for the example applet id, so a remembered answer cannot
     * live in one manager object.
     */
    private fun FinAppHomeActivity.request(scope: String) = AppletScopeManager(this, AppletLaunchExample.APP_ID)
        .requestScope(getAppHost(), ScopeRequest().apply { addScope(scope) }) { answers += it }

    private fun answer(button: Int) {
        // Clicks the given button on the newest alert; the idle lets the callback run before the
        // caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPagesUserInfoCallAsksForTheScopeAndDenyAnswersAuthDeny() {
        val page = home().getAppHost().getPageManager()!!.getCurrentPage()!!
        // operateWXData with the user-info api name needs a scope, so the dialog appears, and the
        // negative button refuses it.
        page.invokeHandler("operateWXData", """{"data":{"api_name":"webapi_getuserinfo"}}""")
        answer(DialogInterface.BUTTON_NEGATIVE)

        assertEquals("operateWXData:fail auth deny", page.lastAnswer("operateWXData")!!.getString("errMsg"))
    }

    @Test
    fun theUserIsAskedOnceAndTheAnswerIsKept() {
        // Camera is granted and record refused the first time; asking both again gives the same
        // answers with no new dialog, so only two dialogs were shown.
        val home = home()
        home.request("scope.camera")
        answer(DialogInterface.BUTTON_POSITIVE)
        home.request("scope.record")
        answer(DialogInterface.BUTTON_NEGATIVE)
        home.request("scope.camera")
        home.request("scope.record")

        assertEquals(listOf(true, false, true, false), answers)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theHostAppsScopeHandlerIsToldTheAnswerInTheAppletsActivity() {
        // The config names the handler class by its name; its list lives in the companion object
        // and outlives instances, so it is cleared first.
        val home = home(FinAppConfig().apply { scopeStatusChangeHandlerClass = ScopeChanges::class.java.name })
        ScopeChanges.told.clear()
        home.request("scope.camera")
        answer(DialogInterface.BUTTON_NEGATIVE)

        // A refusal is told as DISALLOW, together with the applet id and the scope.
        assertEquals(listOf("${AppletLaunchExample.APP_ID} scope.camera DISALLOW"), ScopeChanges.told)
    }

    /** A host app's scope handler, as its config names it. */
    class ScopeChanges : IScopeStatusChangeHandler {
        /**
         * Writes each change as one line of applet id, scope and status, for the test to compare.
         */
        override fun onScopeStatusChange(context: Context, appId: String, scope: String, status: AppletScopeBean.Status) {
            told += "$appId $scope $status"
        }

        /**
         * Kept outside any instance because the test never holds the handler object it is told
         * through.
         */
        companion object {
            val told = mutableListOf<String>()
        }
    }

    @Test
    fun underTheDescriptionStrategyAScopeWithNoDescriptionIsRefused() {
        // With authDescStrategy 2 and no description for the camera scope, the request is refused
        // without asking: the answer is false and no dialog is shown.
        home(FinAppConfig().apply { authDescStrategy = 2 }).request("scope.camera")

        assertEquals(listOf(false), answers)
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }
}
