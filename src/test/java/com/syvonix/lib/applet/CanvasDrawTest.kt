package com.syvonix.lib.applet

import android.util.Base64
import com.syvonix.lib.applet.canvas.FinCanvasManager
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A page's drawing calls are drawn on an offscreen canvas's bitmap and read back from it, as the page's own canvas is.
 * (Robolectric's legacy graphics record what a canvas draws, not its pixels: the read-back bitmap's description names it.)
 */
@RunWith(RobolectricTestRunner::class)
class CanvasDrawTest {

    private val home = Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent()).setup().get().awaitApplet()
    private val page = home.getAppHost().getPageManager()!!.getCurrentPage()!!

    private fun draw(actions: String) = page.invokeHandler("drawCanvas", """{"canvasId":"c1","actions":$actions}""")!!.getString("errMsg")

    private fun getImageData(canvasId: String) = page.invokeHandler("drawCanvasSync",
        """{"canvasId":"$canvasId","method":"getImageData","data":{"x":0,"y":0,"width":20,"height":10}}""")!!

    /** The read-back's width, height and RGBA byte count. */
    private fun readBack(canvasId: String) = getImageData(canvasId).getJSONObject("data")
        .let { listOf(it.getInt("width"), it.getInt("height"), Base64.decode(it.getString("data"), Base64.NO_WRAP).size) }

    private fun drawn() = shadowOf(FinCanvasManager.getInstance(home).getCanvas("c1")!!
        .canvasContext.getImageData(0, 0, 20, 10).bitmap).description

    @Test
    @Config(qualifiers = "xhdpi")
    fun drawnCallsAreReadBackFromTheCanvas() {
        page.invokeHandler("invokeCanvasApi", """{"method":"createOffscreenCanvas","canvasId":"c1","width":20,"height":10}""")
        assertEquals("drawCanvas:ok", draw("""[{"method":"setFillStyle","data":["normal",[255,0,0,255]]},
            {"method":"fillPath","data":[{"method":"rect","data":[0,0,20,10]}]}]"""))
        val rect = drawn()
        assertEquals("drawCanvas:ok", draw("""[{"method":"strokePath","data":[{"method":"moveTo","data":[1,1]},{"method":"lineTo","data":[9,4]}]}]"""))

        assertEquals(listOf(20, 10, 800), readBack("c1"))
        assertEquals(3.0, page.invokeHandler("drawCanvasSync",
            """{"canvasId":"c1","method":"measureText","data":{"text":"abc"}}""")!!.getJSONObject("data").getDouble("width"), 0.0)
        assertTrue(rect, "Point(20.0,10.0,LINE_TO)" in rect)
        // a new call list takes the place of the one drawn before
        assertTrue("Point(9.0,4.0,LINE_TO)" in drawn())
        assertFalse("Point(20.0,10.0,LINE_TO)" in drawn())

        // a dash without its intervals is not drawn, and the answer says why
        assertTrue(draw("""[{"method":"setLineDash","data":[]}]""").startsWith("drawCanvas:fail "))

        // a page's own canvas is read back too, on a dense screen at the scale it is drawn at; a canvas the page never made fails
        val view = Canvas2DView(home, "v1").also { page.pageCore.addView(it) }
        assertEquals(listOf(20, 10, 800), readBack("v1"))
        page.invokeHandler("drawCanvas", """{"canvasId":"v1","actions":[{"method":"fillPath","data":[{"method":"rect","data":[10,10,40,30]}]}]}""")
        assertTrue("taken from Rect(90, 60 - 92, 62)" in shadowOf(view.canvasContext.getImageData(45, 30, 1, 1).bitmap).description)
        assertEquals("drawCanvasSync:fail", getImageData("v2").getString("errMsg"))
    }

    @Test
    fun anEmptyDashTurnsDashingOff() {
        page.invokeHandler("invokeCanvasApi", """{"method":"createOffscreenCanvas","canvasId":"c1","width":20,"height":10}""")
        assertEquals("drawCanvas:ok", draw("""[{"method":"setLineDash","data":[[2,1]]},
            {"method":"strokePath","data":[{"method":"moveTo","data":[1,1]},{"method":"lineTo","data":[20,10]}]}]"""))
        assertEquals("drawCanvas:ok", draw("""[{"method":"setLineDash","data":[[]]},
            {"method":"strokePath","data":[{"method":"moveTo","data":[1,1]},{"method":"lineTo","data":[9,4]}]}]"""))
        assertTrue("Point(9.0,4.0,LINE_TO)" in drawn())
        assertFalse("Point(20.0,10.0,LINE_TO)" in drawn())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTransformIsAppliedAfterTheOnesBeforeIt() {
        page.invokeHandler("invokeCanvasApi", """{"method":"createOffscreenCanvas","canvasId":"c1","width":20,"height":10}""")
        fun red(x: Int, y: Int) = Base64.decode(getImageData("c1").getJSONObject("data").getString("data"), Base64.NO_WRAP)
            .copyOfRange((y * 20 + x) * 4, (y * 20 + x) * 4 + 4).map { it.toInt() and 255 } == listOf(255, 0, 0, 255)
        // a square at (1, 1) doubled after a shift of 2 covers (4, 2) to (6, 4); the shift is not doubled
        assertEquals("drawCanvas:ok", draw("""[{"method":"setFillStyle","data":["normal",[255,0,0,255]]},
            {"method":"translate","data":[2,0]}, {"method":"transform","data":[2,0,0,2,0,0]},
            {"method":"fillPath","data":[{"method":"rect","data":[1,1,1,1]}]}]"""))
        assertEquals(listOf(true, true, false), listOf(red(4, 2), red(5, 3), red(6, 2)))
        // with a skew beside a scale, (x, y) goes to (x + y / 2, 2y): a 4 by 2 box at (0, 2) covers (2, 4) but not (5, 4)
        assertEquals("drawCanvas:ok", draw("""[{"method":"setFillStyle","data":["normal",[255,0,0,255]]},
            {"method":"setTransform","data":[1,0,0.5,2,0,0]}, {"method":"fillPath","data":[{"method":"rect","data":[0,2,4,2]}]}]"""))
        assertEquals(listOf(true, false), listOf(red(2, 4), red(5, 4)))
    }
}
