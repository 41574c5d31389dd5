/*
 * Launches the example applet on FinAppHomeActivity, either as a game or not, and calls game APIs
 * through its apis manager and through its service web view's bridge. Each launch first writes the
 * applet's archive, holding the example app config and a font, where the sync looks for it. It
 * then passes the applet info as JSON with isGame set. Results of service calls are read back as
 * the last script the service web view evaluated, so each such assertion must come right after the
 * call that produced it.
 */
package com.syvonix.lib.applet

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Surface
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.service.ServiceBridge
import com.syvonix.lib.applet.utils.StorageUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters

/** A game applet on the home activity: its service calls the game's APIs (fonts, orientation, its keyboard bar). */
@RunWith(RobolectricTestRunner::class)
class GameApiTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun launch(isGame: Boolean): FinAppHomeActivity {
        // The service binding is set up before the activity starts.
        bindFinAppService()
        val info = AppletLaunchExample.info
        // A game keeps its package as the archive the sync decompresses: the example's app config and a font.
        val archive = File(StorageUtil.getAppArchiveDir(app, "", info.appId, info.appType, "", info.md5), "${info.appId}.zip")
        archive.parentFile!!.mkdirs()
        // An archive that already exists is kept as it is and is not rebuilt.
        if (!archive.isFile) ZipFile(archive).use {
            it.addStream(javaClass.getResourceAsStream("/applet-example/app.json"), ZipParameters().apply { fileNameInZip = "app.json" })
            // The font path is relative, so it resolves against the working directory, which must
            // be the module folder.
            it.addFile(File("src/main/assets/fonts/expo_arabic_book.ttf"), ZipParameters().apply { fileNameInZip = "fonts/book.ttf" })
        }
        // Gson serializes the info, and put then sets isGame, replacing any value it already had.
        val json = JSONObject(getGSon().toJson(info)).put("isGame", isGame).toString()
        val intent = Intent(app, FinAppHomeActivity::class.java).putExtra("EXTRA_FIN_APP_INFO", json)
        return Robolectric.buildActivity(FinAppHomeActivity::class.java, intent).setup().get().awaitApplet()
    }

    /** The last script the game's service ran. */
    private fun FinAppHomeActivity.serviceScript() =
        shadowOf(getAppHost().getJsEngineView().getChildAt(0) as WebView).lastEvaluatedJavascript

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aGameLoadsAFontAndTypesOnItsKeyboardBar() {
        val home = launch(isGame = true)
        val apis = home.getAppHost().getApisManager()

        // the game's script calls through its service's bridge
        val service = home.getAppHost().getJsEngineView().getChildAt(0) as WebView
        (shadowOf(service).getJavascriptInterface(ServiceBridge.NAME) as ServiceBridge)
            .invokeHandler("loadFontSync", """{"path":"fonts/book.ttf"}""", "1")
        // The font loads under the family "book", the base name of fonts/book.ttf, which is then
        // used as fontFamily.
        assertEquals("""FinChatJSBridge.invokeCallbackHandler("1", {"errMsg":"loadFontSync:ok","data":"book"})""", home.serviceScript())
        // the family it is given measures text in that font
        val book = Paint().apply { typeface = Typeface.createFromFile("src/main/assets/fonts/expo_arabic_book.ttf"); textSize = 40f }.fontMetricsInt
        assertEquals("""{"errMsg":"getTextLineHeight:ok","data":"${book.bottom - book.top}"}""",
            apis.invokeSync("getTextLineHeight", """{"fontFamily":"book","fontSize":40,"text":"a"}"""))

        val answers = Answers()
        // The keyboard options are single line, a 10-character limit and a send confirm key.
        apis.invokeAsync("showGameKeyboard",
            """{"defaultValue":"","multiple":false,"maxLength":10,"confirmHold":false,"confirmType":"send"}""", answers)
        assertEquals("showGameKeyboard:ok", answers.ok.single()!!.getString("errMsg"))
        // Showing the keyboard adds the input bar to the activity's decor view.
        val input = home.window.decorView.findViewById<EditText>(R.id.fin_game_input)!!
        input.setText("hello")
        // Each text change is pushed to the service as onKeyboardInput carrying the whole value.
        assertEquals("""FinChatJSBridge.subscribeHandler("onKeyboardInput", {"value":"hello"}, null)""", home.serviceScript())

        // The send action completes the input with onKeyboardComplete and removes the bar.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("""FinChatJSBridge.subscribeHandler("onKeyboardComplete", {"value":"hello"}, null)""", home.serviceScript())
        assertNull(home.window.decorView.findViewById(R.id.fin_game_input))
    }

    @Test
    fun aGameTurnsItsScreenAndIsToldOfTurns() {
        val home = launch(isGame = true)
        val answers = Answers()
        val apis = home.getAppHost().getApisManager()

        apis.invokeAsync("setDeviceOrientation", """{"value":"landscape"}""", answers)
        // The value "landscape" maps to SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.requestedOrientation)
        // An unknown value fails with a message that names it, and leaves the earlier success as
        // the only one.
        apis.invokeAsync("setDeviceOrientation", """{"value":"sideways"}""", answers)
        assertEquals(listOf("setDeviceOrientation:ok"), answers.ok.map { it!!.getString("errMsg") })
        assertEquals(listOf("setDeviceOrientation:fail invalid value sideways"), answers.failed.map { it!!.getString("errMsg") })

        @Suppress("DEPRECATION")
        shadowOf(home.windowManager.defaultDisplay).setRotation(Surface.ROTATION_90)
        home.onConfigurationChanged(Configuration(home.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals("""FinChatJSBridge.subscribeHandler("onDeviceOrientationChange", {"value":"landscape"}, null)""", home.serviceScript())
    }

    @Test
    fun aMissingFontFailsAndAnAppletThatIsNoGameHasNoGameApis() {
        // A font path with no file behind it fails synchronously with an errMsg only.
        assertEquals("""{"errMsg":"loadFontSync:fail Font file not exists"}""",
            launch(isGame = true).getAppHost().getApisManager().invokeSync("loadFontSync", """{"path":"fonts/none.ttf"}"""))

        // An applet launched without isGame has no loadFontSync handler, so invokeSync returns
        // null.
        assertNull(launch(isGame = false).getAppHost().getApisManager().invokeSync("loadFontSync", """{"path":"fonts/book.ttf"}"""))
    }
}
