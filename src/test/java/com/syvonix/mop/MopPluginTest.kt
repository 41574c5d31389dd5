/*
 * Checks that MopPluginDelegate forwards an activity result to the API registered for its pending
 * event, and that mopEventStream delivers events to a Flutter EventChannel. PickApi is added to
 * the shared MopPluginService's apisManager, and the delegate's event names it, so a result with
 * the plugin's request code is routed to PickApi.onActivityResult, which answers through the
 * event's Answers. The stream part checks the order of calls: a send made before a listener is
 * attached is not replayed later.
 */
package com.syvonix.mop

import android.app.Activity
import android.content.Intent
import com.syvonix.lib.applet.Answers
import com.syvonix.lib.applet.api.AbsApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.mop.interfaces.Event
import com.syvonix.mop.service.MopPluginService
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An activity result with the plugin's request code reaches the API that owns the event; events stream to Flutter. */
@RunWith(RobolectricTestRunner::class)
class MopPluginTest {

    /** An API that answers its event from the activity it started. */
    private class PickApi : AbsApi() {
        /**
         * The names this API answers to. The delegate's "pickContact" event is matched against
         * them.
         */
        override fun apis() = arrayOf("pickContact")
        override fun invoke(event: String, param: JSONObject, callback: ICallback) {}
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
            callback.onSuccess(JSONObject().put("name", data?.getStringExtra("name")))
        }
    }

    @Test
    fun anActivityResultReachesItsApiAndEventsStreamToFlutter() {
        MopPluginService.getInstance().apisManager.add(PickApi())
        val answers = Answers()
        val delegate = MopPluginDelegate().apply { event = Event("pickContact", JSONObject(), answers) }

        delegate.onActivityResult(0x01000000, Activity.RESULT_OK, Intent().putExtra("name", "Sara"))
        // A result with another request code is ignored, so only "Sara" reaches the answers.
        delegate.onActivityResult(42, Activity.RESULT_OK, Intent().putExtra("name", "Other"))
        assertEquals(listOf("Sara"), answers.ok.map { it!!.getString("name") })

        val received = mutableListOf<Any?>()
        val channel = EventChannel(BinaryMessenger(), "mop_event")
        channel.setStreamHandler(MopPluginService.getInstance().mopEventStream)
        // No sink is listening yet, so this event is dropped rather than buffered.
        MopPluginService.getInstance().mopEventStream.send("applet", "dropped", null)
        channel.listen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { received += event }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        MopPluginService.getInstance().mopEventStream.send("applet", "onShare", "x")
        // Each event reaches the sink as a map of channel, event name and body.
        assertEquals(listOf(mapOf("channel" to "applet", "event" to "onShare", "body" to "x")), received)
    }
}
