/*
 * Keeps two registries of native editors keyed by input id, single-line inputs and text areas, and
 * routes show, update and remove requests to them. Each request carries JSON parsed with gSon, and
 * failures are reported through the page's callback with apiFailString. Editors are created on
 * first use and reused afterwards, with every view added to the shared TextEditorLayout. The
 * current editor is set from outside through setCurrentEditor and receives keyboard and
 * orientation events while its view is showing. Keyboard height events arrive only between
 * onResume and onPause, and when no editor is showing, a closed keyboard undoes any translation or
 * scroll applied to the layout and the web view.
 */
package com.syvonix.lib.applet.textinput

import android.app.Activity
import android.util.LongSparseArray
import com.syvonix.lib.applet.api.apiFailString
import com.syvonix.lib.applet.model.ShowInputParams
import com.syvonix.lib.applet.model.ShowTextAreaParams
import com.syvonix.lib.applet.model.UpdateInputParams
import com.syvonix.lib.applet.model.UpdateTextAreaParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.utils.KeyboardUtils
import org.json.JSONException
import org.json.JSONObject

class TextEditorManager(
    private val activity: Activity,
    private val pageCore: PageCore,
    private val textEditorsLayout: TextEditorLayout
) : TextEditorController {

    /**
     * Holds the last absolute translation passed to applyOffset; the keyboard handler resets it to
     * 0 when the keyboard closes with no editor showing.
     */
    private var translationYOffset = 0F
    fun setTranslationYOffset(translationY: Float) {
        translationYOffset = translationY
    }

    fun getTranslationYOffset(): Float {
        return translationYOffset
    }

    /**
     * Holds the running total of every scroll step; for example, scrolling by 120 and then 80
     * leaves 200, which a later keyboard close undoes with a step of -200.
     */
    private var scrollOffset = 0
    fun setScrollOffset(scrollYBy: Int) {
        scrollOffset = scrollYBy
    }

    override fun getScrollOffset(): Int {
        return scrollOffset
    }

    /**
     * Cleared when its editor is removed or the manager is destroyed, so the lookups below never
     * reach a discarded editor.
     */
    private var currentEditor: TextEditor? = null

    /**
     * The two registries are separate, so the same inputId can exist once as an input and once as
     * a text area.
     */
    private val inputs by lazy { LongSparseArray<TextInput>() }
    private val textAreas by lazy { LongSparseArray<TextArea>() }

    /**
     * Returns -1 when there is no current editor or it has no input view.
     */
    override fun getCurrentInputId(): Long {
        return currentEditor?.getInput()?.inputId ?: -1
    }

    override fun updateInput(paramsJson: String?, callbackId: String?) {
        applyInputUpdate("updateInput", paramsJson, callbackId)
    }

    override fun getEditorsLayout(): TextEditorLayout {
        return textEditorsLayout
    }

    /**
     * Stops observing and drops both registries; the editor views are not removed from the layout
     * here.
     */
    override fun onDestroy() {
        pageCore.keyboardHeightProvider.removeObserver(this)
        inputs.clear()
        textAreas.clear()
        currentEditor = null
    }

    override fun onPause() {
        pageCore.keyboardHeightProvider.removeObserver(this)
    }

    override fun onResume() {
        pageCore.keyboardHeightProvider.addObserver(this)
    }

    /**
     * Stays silent unless both the api name and the callbackId are non-blank.
     */
    private fun callbackFailure(api: String, callbackId: String?) {
        if (api.isNotBlank() && !callbackId.isNullOrBlank()) {
            pageCore.invokeCallback(callbackId, apiFailString(api))
        }
    }

    /**
     * Unlike showInput, this path creates the editor with false as its last argument, always calls
     * show, and answers the callback with the inputId.
     */
    override fun showKeyboard(paramsJson: String?, callbackId: String?) {
        val showParams = parseInputParams(paramsJson)
        // Missing or unparsable params, or a null inputId, end here with a failure reply.
        val inputId = showParams?.inputId ?: run {
            callbackFailure("showKeyboard", callbackId)
            return
        }
        // A reused editor is not set up again; show receives the new params.
        val editor = inputs[inputId] ?: TextInput(
            pageCore,
            textEditorsLayout,
            TextEditorInput.Type.INPUT,
            inputId,
            false
        ).also {
            inputs.put(inputId, it)
        }
        editor.show(showParams)
        if (!callbackId.isNullOrBlank()) {
            val obj = JSONObject()
            // If the put fails, the callback still fires, with an empty JSON object.
            try {
                obj.put("inputId", inputId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            pageCore.invokeCallback(callbackId, obj.toString())
        }
    }

    /**
     * Follows the same flow as showKeyboard but uses the text area registry and its own failure
     * name.
     */
    override fun showTextAreaKeyboard(paramsJson: String?, callbackId: String?) {
        val showParams = parseTextAreaParams(paramsJson)
        val inputId = showParams?.inputId ?: run {
            callbackFailure("textarea_showKeyboard", callbackId)
            return
        }
        val editor = textAreas[inputId] ?: TextArea(
            pageCore,
            textEditorsLayout,
            TextEditorInput.Type.TEXTAREA,
            inputId,
            false
        ).also {
            textAreas.put(inputId, it)
        }
        editor.show(showParams)
        if (!callbackId.isNullOrBlank()) {
            val obj = JSONObject()
            try {
                obj.put("inputId", inputId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            pageCore.invokeCallback(callbackId, obj.toString())
        }
    }

    /**
     * Only a text area that is the current editor hides its keyboard; a current single-line input
     * is left alone.
     */
    override fun hideKeyboard() {
        (currentEditor as? TextArea)?.hideKeyboard()
    }

    override fun removeTextArea(paramsJson: String?, callbackId: String?) {
        if (paramsJson.isNullOrBlank()) {
            callbackFailure("removeNativeTextArea", callbackId)
            return
        }
        val inputId =
            try {
                // If the inputId key is absent, optLong gives 0, and that id is looked up like any
                // other.
                JSONObject(paramsJson).optLong("inputId")
            } catch (e: Exception) {
                e.printStackTrace()
                callbackFailure("removeNativeTextArea", callbackId)
                null
            } ?: return
        val editor = textAreas[inputId] ?: run {
            callbackFailure("removeNativeTextArea", callbackId)
            return
        }
        // Only the view removal is posted to the UI thread; the registry entry and the current
        // editor are cleared at once on the calling thread.
        activity.runOnUiThread { textEditorsLayout.removeView(editor.getInput()) }

        textAreas.remove(inputId)

        if (currentEditor == editor) {
            currentEditor = null
        }
    }

    override fun updateTextAreaInput(paramsJson: String?, callbackId: String?) {
        applyTextAreaUpdate("textarea_updateInput", paramsJson, callbackId)
    }

    override fun updateNativeTextArea(paramsJson: String?, callbackId: String?) {
        applyTextAreaUpdate("updateNativeTextArea", paramsJson, callbackId)
    }

    /**
     * Mirrors removeTextArea for single-line inputs.
     */
    override fun removeNativeInput(paramsJson: String?, callbackId: String?) {
        if (paramsJson.isNullOrBlank()) {
            callbackFailure("removeNativeInput", callbackId)
            return
        }
        val inputId =
            try {
                JSONObject(paramsJson).optLong("inputId")
            } catch (e: Exception) {
                e.printStackTrace()
                callbackFailure("removeNativeInput", callbackId)
                null
            } ?: return
        val editor = inputs[inputId] ?: run {
            callbackFailure("removeNativeInput", callbackId)
            return
        }
        activity.runOnUiThread { textEditorsLayout.removeView(editor.getInput()) }

        inputs.remove(inputId)

        if (currentEditor == editor) {
            currentEditor = null
        }
    }

    /**
     * Returns null when there is no current editor or its view lacks focus, so callers cannot read
     * a stale selection.
     */
    override fun getSelection(): Pair<Int, Int>? {
        val textInput = currentEditor?.getInput() ?: return null
        if (textInput.hasFocus()) {
            return textInput.selectionStart to textInput.selectionEnd
        }
        return null
    }

    /**
     * Translation is absolute and replaces the stored value, while scroll is relative and adds to
     * the stored total. Both are applied to the layout and the web view's inner view so editors
     * stay aligned with the page. A null argument skips that axis.
     */
    override fun applyOffset(translationY: Float?, scrollBy: Int?) {
        val view = pageCore.pageWebView.getInnerView()
        if (translationY != null) {
            textEditorsLayout.translationY = translationY
            view?.translationY = translationY
            setTranslationYOffset(translationY)
        }
        if (scrollBy != null) {
            textEditorsLayout.scrollBy(0, scrollBy)
            view?.scrollBy(0, scrollBy)
            setScrollOffset(getScrollOffset() + scrollBy)
        }
    }

    /**
     * The rotation reaches the current editor only while its view is showing.
     */
    override fun onOrientationChanged(orientation: Int, rotation: Int) {
        FLog.d(TAG, "onOrientationChanged $orientation, $rotation")
        runWithEditor({
            it?.onOrientationChanged(rotation)
        })
    }

    override fun onKeyboardHeightChanged(
        keyboardHeight: Int,
        rawKeyboardHeight: Int,
        landscape: Boolean
    ) {
        FLog.d(
            TAG,
            "onKeyboardHeightChanged $keyboardHeight, $rawKeyboardHeight, $landscape"
        )
        // A showing editor handles the new height itself. Otherwise a height of 0 undoes the
        // offsets: with a translation of -300 and a scroll total of 150, this calls
        // applyOffset(0F, -150), which leaves the translation at 0 and the total at 0.
        runWithEditor({
            it?.onKeyboardHeightChanged(keyboardHeight)
        }, {
            if (keyboardHeight == 0) {
                FLog.d(
                    TAG,
                    "onKeyboardHeightChanged adjustByTranslationY:${getTranslationYOffset()} adjustByScrollYBy:${getScrollOffset()}"
                )
                // Null means there is nothing to undo on that axis, so applyOffset skips it.
                val adjustTranslationYOffset =
                    if (getTranslationYOffset() != 0F) 0F else null
                val adjustScrollYOffset =
                    if (getScrollOffset() != 0) - getScrollOffset() else null
                applyOffset(adjustTranslationYOffset, adjustScrollYOffset)
            }
        })
    }

    override fun setCurrentEditor(textEditor: TextEditor) {
        currentEditor = textEditor
    }

    /**
     * Returns null for blank input or when gSon throws.
     */
    private fun parseInputParams(paramsJson: String?): ShowInputParams? {
        if (paramsJson.isNullOrBlank()) {
            return null
        }
        val showParams = try {
            gSon.fromJson(paramsJson, ShowInputParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        return showParams
    }

    /**
     * Builds an editor with true as its last argument and calls setUp only when creating it, then
     * returns its view without showing it. An existing editor's view is returned unchanged.
     */
    override fun showInput(paramsJson: String?): TextEditorInput? {
        val showParams = parseInputParams(paramsJson)
        val inputId = showParams?.inputId ?: return null
        val editor = inputs[inputId] ?: TextInput(
            pageCore,
            textEditorsLayout,
            TextEditorInput.Type.INPUT,
            inputId,
            true
        ).also {
            inputs.put(inputId, it)
            it.setUp(showParams)
        }
        return editor.getInput()
    }

    private fun parseTextAreaParams(paramsJson: String?): ShowTextAreaParams? {
        // Only null or empty strings return early here; a whitespace-only string is passed on to
        // gSon, unlike in parseInputParams.
        if (paramsJson.isNullOrEmpty()) {
            return null
        }
        val showParams = try {
            gSon.fromJson(paramsJson, ShowTextAreaParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        return showParams
    }

    override fun showTextArea(paramsJson: String?): TextEditorInput? {
        val showParams = parseTextAreaParams(paramsJson)
        val inputId = showParams?.inputId ?: return null
        val editor = textAreas[inputId] ?: TextArea(
            pageCore,
            textEditorsLayout,
            TextEditorInput.Type.TEXTAREA,
            inputId,
            true
        ).also {
            textAreas.put(inputId, it)
            it.setUp(showParams)
        }
        return editor.getInput()
    }

    /**
     * The parsed params serve only to find the inputId; the editor gets the raw JSON. Blank input,
     * a parse exception or an unknown id each report a failure.
     */
    private fun applyTextAreaUpdate(api: String, paramsJson: String?, callbackId: String?) {
        if (paramsJson.isNullOrBlank()) {
            callbackFailure(api, callbackId)
            return
        }
        val updateParams = try {
            gSon.fromJson(paramsJson, UpdateTextAreaParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            callbackFailure(api, callbackId)
            null
        } ?: return
        val editor = textAreas[updateParams.inputId] ?: run {
            callbackFailure(api, callbackId)
            return
        }
        editor.update(paramsJson, callbackId)
    }

    override fun updateNativeInput(paramsJson: String?, callbackId: String?) {
        applyInputUpdate("updateNativeInput", paramsJson, callbackId)
    }

    /**
     * Does nothing without a current editor, or when the editor consumes the press itself.
     * Otherwise the press goes to the host's back-press delegate or simply hides the soft
     * keyboard.
     */
    override fun handleBackPress() {
        val textInput = currentEditor?.getInput() ?: return
        if (textInput.isBackPressConsumed()) {
            return
        }
        when {
            textInput.shouldDelegateBackPress() -> {
                pageCore.host.getBackPressDelegate().onBackPressed()
            }
            else -> {
                KeyboardUtils.hideKeyboard(activity)
            }
        }
    }

    /**
     * Mirrors applyTextAreaUpdate for the single-line input registry.
     */
    private fun applyInputUpdate(api: String, paramsJson: String?, callbackId: String?) {
        if (paramsJson.isNullOrBlank()) {
            callbackFailure(api, callbackId)
            return
        }
        val updateParams = try {
            gSon.fromJson(paramsJson, UpdateInputParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            callbackFailure(api, callbackId)
            null
        } ?: return
        val editor = inputs[updateParams.inputId] ?: run {
            callbackFailure(api, callbackId)
            return
        }
        editor.update(paramsJson, callbackId)
    }

    /**
     * Runs the action only when the current editor has a view that is showing; otherwise the
     * optional cancel action runs.
     */
    private fun runWithEditor(
        run: (TextEditor?) -> Unit,
        cancel: (() -> Unit)? = null
    ) {
        val textInput = currentEditor?.getInput()
        if (textInput != null && textInput.isShowing()) {
            run(currentEditor)
        } else {
            cancel?.invoke()
        }
    }

    companion object {
        private const val TAG = "TextEditorManager"
    }

}
