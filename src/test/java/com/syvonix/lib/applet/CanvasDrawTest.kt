package com.syvonix.lib.applet

import android.util.Base64
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.canvas.CanvasApi
import com.syvonix.lib.applet.canvas.FinCanvasManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A page's drawing calls are drawn on an offscreen canvas's bitmap and read back from it. (Robolectric's
 * legacy graphics record what a canvas draws, not its pixels: the read-back bitmap's description names it.)
 */
@RunWith(RobolectricTestRunner::class)
class CanvasDrawTest {

    private val host = TestHost()
    private val apis = ApisManager().apply { add(CanvasApi(host)) }
    private val answers = Answers()

    private fun draw(actions: String) {
        val param = """{"canvasId":"c1","actions":$actions}"""
        apis.invokeSync("drawCanvas", param)
        apis.invokeAsync("drawCanvas", param, answers)
    }

    private fun drawn() = shadowOf(FinCanvasManager.getInstance(host.activity).getCanvas("c1")!!
        .canvasContext.getImageData(0, 0, 20, 10).bitmap).description

    @Test
    fun drawnCallsAreReadBackFromTheCanvas() {
        apis.invokeAsync("invokeCanvasApi", """{"method":"createOffscreenCanvas","canvasId":"c1","width":20,"height":10}""", answers)
        draw("""[{"method":"setFillStyle","data":["normal",[255,0,0,255]]},
            {"method":"fillPath","data":[{"method":"rect","data":[0,0,20,10]}]}]""")
        val rect = drawn()
        draw("""[{"method":"strokePath","data":[{"method":"moveTo","data":[1,1]},{"method":"lineTo","data":[9,4]}]}]""")

        val imageData = JSONObject(apis.invokeSync("drawCanvasSync",
            """{"canvasId":"c1","method":"getImageData","data":{"x":0,"y":0,"width":20,"height":10}}""")!!).getJSONObject("data")
        assertEquals(listOf(20, 10, 800), listOf(imageData.getInt("width"), imageData.getInt("height"),
            Base64.decode(imageData.getString("data"), Base64.NO_WRAP).size))
        assertTrue(rect, "Point(20.0,10.0,LINE_TO)" in rect)
        // a new call list takes the place of the one drawn before
        assertTrue("Point(9.0,4.0,LINE_TO)" in drawn())
        assertFalse("Point(20.0,10.0,LINE_TO)" in drawn())
        assertEquals(listOf("invokeCanvasApi:ok", "drawCanvas:ok", "drawCanvas:ok"), answers.ok.map { it!!.getString("errMsg") })

        // a dash without its intervals is not drawn, and the answer says why
        draw("""[{"method":"setLineDash","data":[]}]""")
        assertTrue(answers.failed.single()!!.getString("errMsg").startsWith("drawCanvas:fail "))
    }
}
