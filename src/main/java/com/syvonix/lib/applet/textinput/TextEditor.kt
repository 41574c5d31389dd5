package com.syvonix.lib.applet.textinput

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.syvonix.lib.applet.model.InputStyle
import com.syvonix.lib.applet.model.ShowInputParams
import com.syvonix.lib.applet.model.UpdateInputParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.DensityUtils
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.components.keyboard.IDKeyboard
import com.syvonix.lib.applet.utils.KeyboardUtils
import org.json.JSONObject

/**
 * One input of a page: its native view over the page, the keyboard that types into it and the events that tell the
 * page what is typed. An embedded editor is drawn by the page's own layer, so the layout over the page stays clear.
 */
abstract class TextEditor(
    private val pageCore: PageCore,
    private val layout: TextEditorLayout,
    type: TextEditorInput.Type,
    inputId: Long,
    private val embedded: Boolean
) {

    private val input = TextEditorInput(pageCore.context, type, inputId)
    private val watcher = TextEditorWatcher(this)
    private var value = ""

    init {
        input.addTextChangedListener(watcher)
        // What is typed is told while the input has focus; the page's own updates are not told back.
        input.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                pageCore.textEditorManager.setCurrentEditor(this)
                watcher.startWatching()
            } else {
                watcher.stopWatching()
                input.idKeyboard?.takeIf { it.editText == input }?.hideKeyboard()
                sendEvent("onKeyboardComplete", JSONObject().put("value", input.text.toString()))
            }
        }
    }

    fun getInput(): TextEditorInput = input

    /** Gives the input its keyboard type, place and first value. */
    fun setUp(params: ShowInputParams) {
        input.textEditorInputType = params.type ?: "text"
        place(params.style)
        if (input.parent == null) {
            layout.addView(input)
        }
        layout.setEmbedded(embedded)
        updateValue(params.defaultValue ?: "", true)
    }

    /** Sets the input up and opens its keyboard: the ID keyboard for the types it has keys for, else the system's. */
    fun show(params: ShowInputParams) {
        setUp(params)
        if (input.textEditorInputType in ID_KEYBOARD_TYPES) {
            val keyboard = idKeyboard()
            input.idKeyboard = keyboard
            keyboard.setEditText(input)
            keyboard.showKeyboard()
        } else {
            KeyboardUtils.showSoftInput(input)
        }
    }

    /** Applies the parts of the page's update [paramsJson] that it holds. */
    fun update(paramsJson: String, callbackId: String?) {
        val params = gSon.fromJson(paramsJson, UpdateInputParams::class.java)
        place(params.style)
        params.value?.let { updateValue(it, true) }
        if (!callbackId.isNullOrBlank()) {
            pageCore.invokeCallback(callbackId, JSONObject().put("inputId", input.inputId).toString())
        }
    }

    /** Keeps [value] as the input's; [applyToView] also writes it into the view (the cursor at its end). */
    fun updateValue(value: String, applyToView: Boolean) {
        this.value = value
        if (applyToView && input.text.toString() != value) {
            watcher.stopWatching()
            input.setText(value)
            input.setSelection(value.length)
            if (input.hasFocus()) {
                watcher.startWatching()
            }
        }
    }

    fun notifyInput() {
        sendEvent("onKeyboardValueChange", JSONObject().put("value", input.text.toString()).put("cursor", input.selectionEnd))
    }

    /** An input cleared while not typed into, by anything but the page, is still told. */
    fun shouldNotifyOnClear(): Boolean = !input.hasFocus() && value.isNotEmpty()

    /** Lifts the page by as much of the input as a keyboard of [height] px covers; at 0 the page goes back. */
    fun onKeyboardHeightChanged(height: Int) {
        sendEvent("onKeyboardHeightChange", JSONObject().put("height", height))
        val covered = input.bottom - (pageCore.height - height)
        pageCore.textEditorManager.applyOffset(if (height > 0 && covered > 0) -covered.toFloat() else 0f, null)
    }

    /** The page turned: it goes back to its place until the keyboard tells its height again. */
    fun onOrientationChanged(rotation: Int) {
        pageCore.textEditorManager.applyOffset(0f, null)
    }

    fun hideKeyboard() {
        KeyboardUtils.hideSoftInput(pageCore.host.activity, input)
        input.clearFocus()
    }

    private fun sendEvent(event: String, params: JSONObject) {
        pageCore.sendEvent(event, params.put("inputId", input.inputId).toString())
    }

    private fun place(style: InputStyle?) {
        style ?: return
        val context = pageCore.context
        input.layoutParams = FrameLayout.LayoutParams(
            DensityUtils.toPx(context, style.width),
            DensityUtils.toPx(context, style.height)
        ).apply {
            leftMargin = DensityUtils.toPx(context, style.left)
            topMargin = DensityUtils.toPx(context, style.top)
        }
    }

    /** The page's one ID keyboard, at its bottom. */
    private fun idKeyboard(): IDKeyboard =
        pageCore.findViewWithTag(ID_KEYBOARD_TAG) ?: IDKeyboard(pageCore.context).also {
            it.tag = ID_KEYBOARD_TAG
            it.visibility = View.GONE
            it.keyboardHeightObserver = pageCore.textEditorManager
            pageCore.addView(
                it,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            )
        }

    companion object {
        private const val ID_KEYBOARD_TAG = "fin_applet_id_keyboard"
        private val ID_KEYBOARD_TYPES = setOf("idcard", "number", "digit")
    }
}
