/*
 * Drives a page's native text inputs through its text editor manager on Robolectric's paused main
 * looper: show opens an input from a hand-built JSON spec, press clicks the ID keyboard's keys,
 * and the page core records the events and callback answers the manager sends back. Each test
 * builds its own host and page. The page is both the activity's content, so its children are laid
 * out and the keyboard is found among them, and the host's shown page, so KeyboardApi, built on
 * the host, can reach it.
 */
package com.syvonix.lib.applet

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.dialog.KeyboardApi
import com.syvonix.lib.applet.page.BasePage
import com.syvonix.lib.applet.page.components.keyboard.IDKeyboard
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A page's native inputs: shown by the page, typed into (by the ID keyboard for its types), told back to the page. */
@RunWith(RobolectricTestRunner::class)
class TextInputTest {

    private val host = TestHost()
    /**
     * The core is set as the activity's content before anything is shown; the lifting assertions
     * compare laid-out positions of the keyboard and the input, which need a real view tree.
     */
    private val page = TestPageCore(host).also { core ->
        host.activity.setContentView(core)
        // A shown page whose isActive is always true and whose scrollTo does nothing; its pageCore
        // is this same core, so calls that go through the host's current page land in this core's
        // events and answers.
        host.shownPage = object : BasePage(host.activity) {
            override fun isActive() = true
            override fun scrollTo(scrollTop: Int, duration: Int, scrollId: String) {}
        }.apply { pageCore = core }
    }
    private val editors = page.textEditorManager

    /**
     * Params of every event with this name, in the order sent; empty if there were none.
     */
    private fun told(event: String) = page.events.filter { it.first == event }.map { it.second }

    /**
     * Runs every task due now on the paused main looper without moving the clock, so work the
     * editors post is done before the next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The answer goes under callback id show<inputId>, for example show7. value is put into the
     * JSON unescaped, so it must not contain a quote.
     */
    private fun show(inputId: Int, type: String, value: String = "", top: Int = 20) {
        editors.showKeyboard(
            """{"inputId":$inputId,"type":"$type","defaultValue":"$value","style":{"left":10,"top":$top,"width":200,"height":40}}""",
            "show$inputId"
        )
        idle()
    }

    /**
     * The one IDKeyboard among the page's direct children; single() throws if there is none or
     * more than one, so the second test also shows that a second show reuses the keyboard.
     */
    private fun keyboard() = (0 until page.childCount).map { page.getChildAt(it) }.filterIsInstance<IDKeyboard>().single()

    /**
     * The keyboard is looked up again for each key, and keys are clicked in the order given.
     */
    private fun press(vararg keys: Int) = keys.forEach { keyboard().findViewById<View>(it).performClick() }

    @Test
    fun theIdKeyboardTypesIntoThePagesInput() {
        // defaultValue 1101, so every typed value below starts from it; the show answer holds only
        // the input id.
        show(7, "idcard", "1101")

        assertEquals(View.VISIBLE, keyboard().visibility)
        assertEquals("""{"inputId":7}""", page.answers["show7"].toString())
        // 2, X, 0, then delete: each change is told with the whole value, 11012, 11012X, 11012X0,
        // then delete drops the last char back to 11012X; the cursor ends after those 6 chars, so
        // the selection is 6 to 6.
        press(R.id.b2, R.id.bX, R.id.b0, R.id.bdel)

        val typed = told("onKeyboardValueChange")
        assertEquals(listOf("11012", "11012X", "11012X0", "11012X"), typed.map { it.getString("value") })
        assertEquals(listOf(7L), typed.map { it.getLong("inputId") }.distinct())
        assertEquals(6 to 6, editors.getSelection())
    }

    @Test
    fun theKeysFollowTheInputsTypeAndThePageMovesAboveTheKeyboard() {
        // A number input placed at top 1000 lies under the keyboard; on this type the X key is
        // disabled.
        show(1, "number", "5", top = 1000)
        val x = keyboard().findViewById<TextView>(R.id.bX)
        assertFalse(x.isEnabled)
        val input = editors.getEditorsLayout().getChildAt(0)
        idle()
        // the input low on the page is lifted to just above the keyboard, and goes back when the keyboard closes
        assertTrue(editors.getEditorsLayout().translationY < 0)
        // The exact lift: translationY equals keyboard top minus input bottom, so the input's
        // bottom edge meets the keyboard's top.
        assertEquals(keyboard().top.toFloat(), input.bottom + editors.getEditorsLayout().translationY)
        keyboard().findViewById<View>(R.id.ivClose).performClick()
        assertEquals(0f, editors.getEditorsLayout().translationY)
        assertEquals(View.GONE, keyboard().visibility)
        assertEquals(0, told("onKeyboardHeightChange").last().getInt("height"))

        // The same keyboard serves a digit input: its X key now reads a dot, so 3 then X gives 3.;
        // at top 20 the input is above the keyboard.
        show(2, "digit", top = 20)
        assertEquals(".", x.text.toString())
        press(R.id.b3, R.id.bX)
        assertEquals("3.", told("onKeyboardValueChange").last().getString("value"))
        // an input the keyboard does not cover stays where it is
        assertEquals(0f, editors.getEditorsLayout().translationY)
    }

    @Test
    fun theKeyboardApiReachesTheInputOfItsWebView() {
        val apis = ApisManager().apply { add(KeyboardApi(host)) }
        val answers = Answers()
        // Before any show there is no focused input, so this call lands in failed, not ok.
        apis.invokeAsync("getSelectedTextRange", "{}", answers)
        assertEquals("no focused input", answers.failed.single()!!.getString("errMsg"))

        show(3, "idcard", "12")
        val webViewId = page.pageWebView.getViewId()
        // The first update names a web view id one off from the page's, the second the page's own;
        // only 345 may reach input 3.
        apis.invokeAsync("updateInput", """{"webviewId":${webViewId + 1},"inputId":3,"value":"99"}""", answers)
        apis.invokeAsync("updateInput", """{"webviewId":$webViewId,"inputId":3,"value":"345"}""", answers)
        idle()
        apis.invokeAsync("getSelectedTextRange", "{}", answers)

        // only the page of the named web view is updated, and the page's own value is not told back to it
        assertEquals(listOf("updateInput:ok", null), answers.ok.map { it?.optString("errMsg")?.takeIf(String::isNotEmpty) })
        // start and end are 3, the length of 345; had 99 been set they would be 2.
        assertEquals(listOf(3, 3), answers.ok.last()!!.let { listOf(it.getInt("start"), it.getInt("end")) })
        assertEquals(emptyList<JSONObject>(), told("onKeyboardValueChange"))

        // an input the page never showed, or a call without its id, fails
        editors.updateInput("""{"inputId":4,"value":"1"}""", "u4")
        // These calls answer into page.answers under their callback ids u4, s and r4, not into the
        // Answers object.
        editors.showKeyboard("""{"type":"idcard"}""", "s")
        editors.removeNativeInput("""{"inputId":4}""", "r4")
        assertEquals(listOf("updateInput:fail", "showKeyboard:fail", "removeNativeInput:fail"),
            listOf("u4", "s", "r4").map { page.answers[it]!!.getString("errMsg") })
    }
}
