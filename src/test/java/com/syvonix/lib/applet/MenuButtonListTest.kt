/*
 * Drives the menuButtonList API through the test host's APIs manager and checks where a more-menu
 * tap ends up. Before and after each test the capsule handler on FinAppProcessClient is cleared,
 * because it is set on that client itself rather than on a test instance. The second test walks
 * three routes in order: a call with no fields fails, a call naming a registered callback id goes
 * to that callback, and a call without one reaches the capsule handler.
 */
package com.syvonix.lib.applet

import android.content.Context
import android.graphics.Bitmap
import callbacks.MoreMenuItemCallback
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuCallbackRegistry
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem
import com.syvonix.lib.applet.sdk.api.CapsuleHandler
import com.syvonix.lib.applet.sdk.api.IAppletHandler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil

/** A page's menuButtonList: the tap on a host app's more-menu item goes to the host app with the applet's info and answers. */
@RunWith(RobolectricTestRunner::class)
class MenuButtonListTest {

    private val host = TestHost()
    private val apis = host.getApisManager()
    private val answers = Answers()

    @Before
    fun setUp() {
        // The app service has to be bound before any call through the APIs manager.
        bindFinAppService()
        // Without this, a handler left by an earlier test would take the tap.
        FinAppProcessClient.capsuleHandler = null
    }

    @After
    fun tearDown() {
        FinAppProcessClient.capsuleHandler = null
    }

    @Test
    fun aMenuItemTapGoesToTheHostAppAndAnswers() {
        apis.invokeAsync("menuButtonList", """{"menuId":"share","path":"pages/index/index"}""", answers)
        // The answer is recorded asynchronously, so the test polls until a success arrives.
        awaitUntil { answers.ok.isNotEmpty() }

        assertEquals(1, answers.ok.size)
    }

    @Test
    fun aRegisteredCallbackOrTheCapsuleHandlerTakesTheTapAndAnEmptyCallFails() {
        apis.invokeAsync("menuButtonList", "{}", answers)
        // The failure is checked with no wait, so an empty call is answered before invokeAsync
        // returns.
        assertEquals(1, answers.failed.size)

        val icon = AppletTempDirProvider.createByAppConfig(host.activity, host.appConfig).getFileCompat("icon.png")
        icon.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val taps = mutableListOf<List<Any?>>()
        // The callback records appId, path, menuId, the info's appTitle, whether params still
        // carry the callback id, and whether a bitmap came.
        MoreMenuCallbackRegistry.callbacks["cb1"] = MoreMenuItemCallback { appId, path, menuId, appInfo, bitmap ->
            val info = JSONObject(appInfo)
            taps += listOf(appId, path, menuId, info.getString("appTitle"),
                info.getJSONObject("params").has("miniProgramTypeMenuDataCallbackId"), bitmap != null)
        }
        apis.invokeAsync("menuButtonList",
            """{"menuId":"fav","path":"pages/a","imageUrl":"finfile://icon.png","miniProgramTypeMenuDataCallbackId":"cb1"}""", answers)
        awaitUntil { taps.isNotEmpty() }
        // The callback id is consumed: it does not appear in the params passed on (false), while
        // the icon does arrive (true).
        assertEquals(listOf(listOf("demo", "pages/a", "fav", "Demo", false, true)), taps)
        // The entry is removed after its single use, so a second tap naming cb1 would not find it.
        assertFalse("cb1" in MoreMenuCallbackRegistry.callbacks)

        val handled = mutableListOf<String>()
        FinAppProcessClient.capsuleHandler = object : CapsuleHandler() {
            // Lists the "fav" id that the next call names.
            override fun getRegisteredMoreMenuItems(context: Context, appId: String) = listOf(MoreMenuItem("fav", "Favourite"))
            override fun onRegisteredMoreMenuItemClicked(context: Context, appId: String, path: String, menuItemId: String,
                                                         appInfo: String?, bitmap: Bitmap?, callback: IAppletHandler.IAppletCallback) {
                handled += "$appId $path $menuItemId"
            }
        }
        apis.invokeAsync("menuButtonList", """{"menuId":"fav","path":"pages/b"}""", answers)
        // The handler is called with no wait, and it gets the demo appId with the call's path and
        // menuId.
        assertEquals(listOf("demo pages/b fav"), handled)
        // Across the three calls so far, exactly one success has been recorded.
        assertEquals(1, answers.ok.size)
    }
}
