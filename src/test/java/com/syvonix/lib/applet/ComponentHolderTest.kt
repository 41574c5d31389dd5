/*
 * Tests an applet embedded as a view in a plain FragmentActivity. HostManager.createHost makes the
 * host, its view goes into a FrameLayout, and the host is started. The main looper is idled after
 * each step so posted work finishes before the checks. HostManager.getHost looks hosts up by appId
 * "card", which shows which host is current. A restart puts a new host in the same container.
 * ComponentHolder.destroy then clears the lookup, detaches the container and removes the lifecycle
 * fragment.
 */
package com.syvonix.lib.applet

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.host.HostManager
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.sdk.component.ComponentCallback
import com.syvonix.lib.applet.sdk.component.ComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An applet shown as a component of the host app's screen: held by its id, restarted on another page, torn down by its holder. */
@RunWith(RobolectricTestRunner::class)
class ComponentHolderTest {

    @Test
    fun aComponentAppletRestartsInPlaceAndGoesWithItsHolder() {
        bindFinAppService()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // appId "card" is the key HostManager.getHost is queried with; the start page is
        // pages/index.
        val info = FinAppInfo("card", "release", "Card", FinAppInfo.StartParams("pages/index", null, null, null))
        // The same info goes in both as an object and as gSon JSON; ComponentCallback's defaults
        // are enough here.
        val host = HostManager.createHost(activity, info, false, false, null, null, "{}", gSon.toJson(info),
            object : ComponentCallback {})
        val container = FrameLayout(activity).also { activity.setContentView(it); it.addView(host.view) }
        host.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(host, HostManager.getHost("card"))

        host.restartApplet(null, "pages/detail", "id=7")
        shadowOf(Looper.getMainLooper()).idle()
        val restarted = HostManager.getHost("card")!!
        assertNotSame(host, restarted)
        assertEquals("pages/detail?id=7", restarted.finAppInfo.startParams.pageURL)
        // The container holds exactly one child, the new host's view; the old view is gone.
        assertEquals(listOf(restarted.view), (0 until container.childCount).map(container::getChildAt))

        ComponentHolder(container, null).destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(HostManager.getHost("card"))
        // After destroy the container has no parent, so it was taken out of the activity's
        // content.
        assertNull(container.parent)
        assertNull(activity.supportFragmentManager.findFragmentByTag("lifecycle_host_fragment_tag"))
    }
}
