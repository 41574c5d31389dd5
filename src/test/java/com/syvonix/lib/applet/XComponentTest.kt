/*
 * Checks that an embedded "xcomponent" widget is handed to the handler class named in the host
 * config, which builds the view the page shows. insert sets that class name and asks
 * EmbeddedManager for a widget client with a JSON description giving id, size and data. The
 * handler records itself in a companion field, so the test can reach the instance the manager
 * created. A handler can send events to the page through the host. Destroying the widget's surface
 * removes both the handler and its view.
 */
package com.syvonix.lib.applet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.syvonix.lib.applet.page.components.embed.xcomponent.AppletXComponentHandler
import com.syvonix.lib.applet.page.components.embed.xcomponent.XComponentParams
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An xcomponent the page's web view lays in its own layer: the host app's handler, named in the config, makes its view. */
@RunWith(RobolectricTestRunner::class)
class XComponentTest {

    /** The host app's handler. */
    class MapHandler : AppletXComponentHandler() {
        /**
         * Stores the new instance in made so the test can get the handler the manager built by
         * reflection.
         */
        override fun createXComponent(xParams: XComponentParams, activity: Activity): View = View(activity).also { made = this }

        companion object {
            /**
             * Shared across tests and reset by insert, so a leftover instance from an earlier
             * insert cannot pass for this one's.
             */
            var made: MapHandler? = null
        }
    }

    private val page = TestPageCore()
    private val widget = TestWidget

    private fun insert(handlerClass: String?): IEmbeddedWidgetClient {
        MapHandler.made = null
        page.host.finAppConfig.appletXComponentHandlerClass = handlerClass
        // The client is expected even when no handler is made; the second test relies on this,
        // since it calls insert with no usable handler.
        return EmbeddedManager(page).createWidgetClient("xcomponent", mapOf("data" to
            """{"xComponentId":"x1","tag":"map","id":"m1","style":{"width":100,"height":50},"data":{"zoom":3}}"""), widget)!!
    }

    @Test
    fun anInsertedXComponentGoesToTheConfiguredHandler() {
        val client = insert(MapHandler::class.java.name)

        val handler = MapHandler.made!!
        assertEquals(3, handler.xParams.data.getInt("zoom"))
        val view = handler.xComponentView
        // The style width is in dp and becomes pixels rounded to nearest. At density 1.5: 100 *
        // 1.5 + 0.5 = 150.5, which truncates to 150.
        assertEquals((100 * page.resources.displayMetrics.density + 0.5f).toInt(), view.layoutParams.width)
        // The view sits inside a wrapper, and that wrapper's parent is the page's
        // xComponentContainer.
        assertTrue((view.parent as ViewGroup).parent === page.xComponentContainer)
        // Inserting fires exactly one page event, named after the xComponentId, whose viewId is
        // that id.
        assertEquals(listOf("custom_event_embedded_x1" to "x1"), page.events.map { it.first to it.second.getString("viewId") })

        handler.sendEventToXComponent("tap", JSONObject().put("x", 4), "x1")
        val (event, data) = page.host.sent.last()
        assertEquals("onXComponentEvent", event)
        assertEquals(4, data.getJSONObject("params").getInt("x"))

        // Destroying the surface undoes the insert: the handler for "x1" is unregistered and the
        // view is detached.
        client.onSurfaceDestroyed(null)
        assertNull(page.getAppletXComponentManager().getHandler("x1"))
        assertNull(view.parent)
    }

    @Test
    fun withoutAHandlerTheXComponentShowsNothing() {
        insert(null)
        // String is not an AppletXComponentHandler, so this class name acts like no class at all:
        // nothing is made, added or announced.
        insert(String::class.java.name)

        assertNull(MapHandler.made)
        assertEquals(0, page.xComponentContainer!!.childCount)
        assertTrue(page.events.isEmpty())
    }
}
