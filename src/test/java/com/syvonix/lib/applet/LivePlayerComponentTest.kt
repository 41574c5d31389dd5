/*
 * Inserts live-player widgets through EmbeddedManager on a page core whose host config maps the
 * type to hostviews.LivePlayer. An insert reports the player's state codes to the page as
 * custom_event_onNativeViewTask events and adds a player view, keyed by nativeViewId, to the
 * page's live player container. The widget client then hands surfaces to that view on the main
 * looper.
 */
package com.syvonix.lib.applet

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.View
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A live player the page's web view lays in its own layer: its client puts the host app's player on the page and hands it the surface. */
@RunWith(RobolectricTestRunner::class)
class LivePlayerComponentTest {

    private val page = TestPageCore()
    private val embedded = EmbeddedManager(page)
    private val widget = TestWidget

    init {
        // The class mapping must be set before any insert, so it is done at construction.
        page.host.finAppConfig.nativeViewClassNames = mapOf("live-player" to hostviews.LivePlayer::class.java.name)
    }

    /**
     * The widget's JSON goes in as a string under the "data" key.
     */
    private fun insert(data: String) = embedded.createWidgetClient("live-player", mapOf("data" to data), widget)

    @Test
    fun anInsertedLivePlayerTellsThePageItsStateAndDrawsOnTheSurface() {
        val client = insert("""{"nativeViewId":"lp1","style":{"width":160,"height":90},"params":{"src":"rtmp://live.test/stream","autoplay":true}}""")!!
        val states = page.events.filter { it.first == "custom_event_onNativeViewTask" }.map { it.second }
        assertEquals(listOf("lp1", "lp1"), states.map { it.getString("nativeViewId") })
        // With autoplay on, the page receives two state events in this order, 2001 then 2004.
        assertEquals(listOf(2001, 2004), states.map { it.getJSONObject("detail").getInt("code") })

        val view = page.livePlayerContainer.livePlayerViews["lp1"] as hostviews.LivePlayer.PlayerView
        // The player view stays invisible because it draws on the surface the page supplies.
        assertEquals(View.INVISIBLE, view.visibility)
        val surface = Surface(SurfaceTexture(0))
        client.onSurfaceCreated(surface)
        // The surface reaches the view through the main looper, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(surface, view.target)
        client.onSurfaceDestroyed(surface)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(view.target)
    }

    @Test
    fun aRepeatedIdKeepsItsPlayerAndUnreadableDataInsertsNone() {
        val data = """{"nativeViewId":"lp2","params":{"src":"rtmp://live.test/other"}}"""
        val client = insert(data)
        // A second insert with the same nativeViewId returns the same client and adds no second
        // view.
        assertSame(client, insert(data))
        assertEquals(1, page.livePlayerContainer.childCount)

        // Data that is a JSON array rather than an object inserts nothing and returns null.
        assertNull(insert("[1]"))
        assertEquals(1, page.livePlayerContainer.childCount)
    }
}
