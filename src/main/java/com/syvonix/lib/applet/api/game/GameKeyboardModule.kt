/*
 * Runs a text-entry bar for the game engine, driven by three API handlers that show, update and
 * hide it. The bar is a bottom-aligned FrameLayout added straight to the window's decor view, and
 * it counts as open only while it is a child of that view. Text edits, the confirm action,
 * completion and keyboard height changes go back to the game as gameManager events. showKeyboard
 * sets up the EditText before it attaches anything, and hideKeyboard sends its final events before
 * it clears the text and removes the bar.
 */
package com.syvonix.lib.applet.api.game

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.invoke.ApiHandler
import com.syvonix.lib.applet.interfaces.invoke.GsonApiHandler
import com.syvonix.lib.applet.interfaces.invoke.JsonApiHandler
import com.syvonix.lib.applet.interfaces.invoke.NullApiHandler
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.jsbridge.KeyboardJsBridge
import com.syvonix.lib.applet.modules.ext.DimenUtils
import com.syvonix.lib.applet.utils.KeyboardUtils
import com.syvonix.lib.applet.utils.orientation.DelayedOrientationObserver
import org.json.JSONObject

/**
 * Game 引擎自定义键盘接口模块
 *
 * @property activity FinAppHomeActivity
 */
class GameKeyboardModule(activity: FinAppHomeActivity) : GameModule(activity) {

    /**
     * Watches keyboard height while attached to the content view, pads the bar's bottom by that
     * height so the bar sits above it, and reports the same height to the game; when the height is
     * cleared the whole bar is closed.
     */
    private val keyboardWatchDog by lazy {
        object : DelayedOrientationObserver() {

            override fun onOrientationSet(height: Int) {
                inputLayout.setPadding(0, 0, 0, height)
                gameManager.sendEvent("onKeyboardHeightChange", JSONObject().put("height", height).toString())
            }

            override fun onOrientationCleared(height: Int) {
                hideKeyboard()
            }

        }
    }

    /**
     * Forwards the full current text on each change, but only while the bar is attached, so edits
     * made to a detached EditText are not reported.
     */
    private val textWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (isKeyboardAttached()) {
                    gameManager.sendEvent("onKeyboardInput", JSONObject().put("value", s.toString()).toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    private val inputLayout: FrameLayout by lazy {
        createInputLayout()
    }

    /**
     * Looked up by the id that createInputLayout assigns; reading it forces the layout to be
     * built.
     */
    private val input: EditText by lazy {
        inputLayout.findViewById<EditText>(R.id.fin_game_input)
    }

    private val confirmButton: TextView by lazy {
        inputLayout.findViewById<TextView>(R.id.fin_game_input_confirm_button)
    }

    /**
     * Confirm types not in this map, such as "foo", fall back to the done label in showKeyboard.
     */
    private val confirmTypeLabels = mapOf(
        "done" to R.string.fin_applet_game_input_button_done,
        "next" to R.string.fin_applet_game_input_button_next,
        "search" to R.string.fin_applet_game_input_button_search,
        "go" to R.string.fin_applet_game_input_button_go,
        "send" to R.string.fin_applet_game_input_button_send
    )

    /**
     * Closes the bar whenever the manager reports visible as true; it is registered only on first
     * attach and removed in hideKeyboard.
     */
    private val keyboardVisibilityListener = object : (Boolean) -> Unit {
        override fun invoke(visible: Boolean) {
            if (visible) {
                hideKeyboard()
            }
        }
    }

    /**
     * Each handler catches any Throwable and reports it through callback.onFail instead of letting
     * it propagate.
     */
    private val handlers = mapOf<String, ApiHandler>(
        "showGameKeyboard" to object : GsonApiHandler<ShowKeyboardParams>(ShowKeyboardParams::class.java) {
            override fun onInvokeAsync(event: String, data: ShowKeyboardParams, callback: ICallback) {
                try {
                    showKeyboard(data)
                    callback.onSuccess(apiOk(event))
                } catch (e: Throwable) {
                    e.printStackTrace()
                    callback.onFail(apiFail(event, e))
                }
            }
        },
        "updateGameKeyboard" to object : JsonApiHandler() {
            override fun onInvokeAsync(event: String, data: JSONObject, callback: ICallback) {
                try {
                    // optString yields an empty string when "value" is absent, so a call without
                    // it clears the field; the watcher then echoes the new text if the bar is
                    // open.
                    input.setText(data.optString("value"))
                    // Moves the cursor to the end of the replaced text.
                    input.setSelection(input.text.length)
                    callback.onSuccess(apiOk(event))
                } catch (e: Throwable) {
                    e.printStackTrace()
                    callback.onFail(apiFail(event, e))
                }
            }
        },
        "hideGameKeyboard" to object : NullApiHandler() {
            override fun invokeAsync(event: String, params: String, callback: ICallback) {
                try {
                    hideKeyboard()
                    callback.onSuccess(apiOk(event))
                } catch (e: Throwable) {
                    e.printStackTrace()
                    callback.onFail(apiFail(event, e))
                }
            }
        }
    )

    /**
     * Closing on pause also sends the final height and completion events to the game.
     */
    override fun onPause() {
        super.onPause()
        if (isKeyboardAttached()) {
            hideKeyboard()
        }
    }

    override fun getHandlers(): Map<String, ApiHandler> {
        return handlers
    }

    private fun showKeyboard(params: ShowKeyboardParams) {
        (gameManager.getJsBridge() as? KeyboardJsBridge)?.getKeyboardHost()?.holdKeyboard = true
        keyboardWatchDog.attach(activity.getContainer().getContentView())
        // NO_EXTRACT_UI keeps the IME from taking over the screen with its own editor; for
        // example, "send" gives IME_ACTION_SEND, and any unknown type gives IME_ACTION_DONE.
        input.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or when (params.confirmType) {
            "search" -> EditorInfo.IME_ACTION_SEARCH
            "go" -> EditorInfo.IME_ACTION_GO
            "send" -> EditorInfo.IME_ACTION_SEND
            "next" -> EditorInfo.IME_ACTION_NEXT
            else -> EditorInfo.IME_ACTION_DONE
        }
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setSingleLine(!params.multiple)
        // Replaces any earlier filters, so each show sets a fresh length limit.
        input.filters = arrayOf(InputFilter.LengthFilter(params.maxLength))
        input.maxLines = 3
        // A null default value leaves the field empty.
        input.setText(params.defaultValue)
        confirmButton.setText(confirmTypeLabels[params.confirmType] ?: R.string.fin_applet_game_input_button_done)
        confirmButton.visibility = if (params.multiple) View.VISIBLE else View.GONE
        // In single-line mode the IME action is consumed and counts as confirm; in multi-line mode
        // returning false leaves the default handling, and the visible button confirms instead.
        input.setOnEditorActionListener(TextView.OnEditorActionListener { _, what, event ->
            if (!params.multiple) {
                notifyConfirm(params.confirmHold)
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        // Removing first stops a second registration when show is called again while the bar is
        // already open.
        input.removeTextChangedListener(textWatcher)
        input.addTextChangedListener(textWatcher)
        confirmButton.setOnClickListener {
            notifyConfirm(params.confirmHold)
        }

        // When already attached, only the settings above are refreshed; adding inputLayout again
        // would fail because it already has a parent.
        if (isKeyboardAttached()) {
            return
        } else {
            gameManager.addKeyboardVisibilityListener(keyboardVisibilityListener)
        }

        activity.window.decorView.let {
            (it as ViewGroup).addView(inputLayout)
            KeyboardUtils.showSoftInput(input)
        }
    }

    /**
     * Observer and hold state are reset even if the bar is not attached, but the events below fire
     * only once per open bar.
     */
    private fun hideKeyboard() {
        (gameManager.getJsBridge() as? KeyboardJsBridge)?.getKeyboardHost()?.holdKeyboard = null
        keyboardWatchDog.detach()

        if (!isKeyboardAttached()) {
            return
        }

        // Height 0 and the final text are sent before the text is cleared at 204, so
        // onKeyboardComplete carries what the user typed.
        gameManager.sendEvent("onKeyboardHeightChange", JSONObject().put("height", 0).toString())
        gameManager.sendEvent("onKeyboardComplete", JSONObject().put("value", input.text.toString()).toString())
        gameManager.removeKeyboardVisibilityListener(keyboardVisibilityListener)
        // The watcher comes off before the text is set to null, so no empty onKeyboardInput is
        // sent.
        input.removeTextChangedListener(textWatcher)
        input.clearFocus()
        input.text = null
        activity.window.decorView.let {
            (it as ViewGroup).removeView(inputLayout)
            KeyboardUtils.hideSoftInput(activity, input)
        }
    }

    /**
     * Attachment is read from the view tree rather than a flag; calling this builds inputLayout if
     * it does not exist yet.
     */
    private fun isKeyboardAttached(): Boolean {
        activity.window.decorView.let {
            return (it as ViewGroup).indexOfChild(inputLayout) >= 0
        }
    }

    /**
     * With confirmHold true the bar stays open after the event, so the user can confirm several
     * times.
     */
    private fun notifyConfirm(confirmHold: Boolean) {
        gameManager.sendEvent("onKeyboardConfirm", JSONObject().put("value", input.text.toString()).toString())
        if (!confirmHold) {
            hideKeyboard()
        }
    }

    /**
     * Builds a full-size FrameLayout holding a horizontal bar pinned to the bottom, with the
     * EditText taking the spare width and the confirm button on the right.
     */
    private fun createInputLayout(): FrameLayout {
        val layout = FrameLayout(activity)

        val container = LinearLayout(activity).apply {
            id = R.id.fin_game_input_layout
            setBackgroundColor(context.resources.getColor(R.color.color_eaeaea))
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.BOTTOM
            isBaselineAligned = false
            setVerticalGravity(Gravity.BOTTOM)
            setPadding(
                DimenUtils.dpToPx(16, context),
                DimenUtils.dpToPx(8, context),
                DimenUtils.dpToPx(8, context),
                DimenUtils.dpToPx(8, context)
            )
        }

        val input = EditText(activity).apply {
            id = R.id.fin_game_input
            // Two identical gradient colors give a solid white, rounded fill.
            background = GradientDrawable().apply {
                colors = intArrayOf(Color.WHITE, Color.WHITE)
                cornerRadius = DimenUtils.dpToPxF(8, context)
            }
            setPadding(
                DimenUtils.dpToPx(8, context),
                DimenUtils.dpToPx(8, context),
                DimenUtils.dpToPx(8, context),
                DimenUtils.dpToPx(8, context)
            )
        }

        val button = TextView(activity).apply {
            id = R.id.fin_game_input_confirm_button
            background = GradientDrawable().apply {
                colors = intArrayOf(
                    context.resources.getColor(R.color.color_4285f4),
                    context.resources.getColor(R.color.color_4285f4)
                )
                cornerRadius = DimenUtils.dpToPxF(4, context)
            }
            setPadding(
                DimenUtils.dpToPx(16, context),
                DimenUtils.dpToPx(8, context),
                DimenUtils.dpToPx(16, context),
                DimenUtils.dpToPx(8, context)
            )
            setTextColor(Color.WHITE)
            // Hidden by default; showKeyboard shows it only for multi-line input.
            visibility = View.GONE
        }

        // Weight 1 lets the input take all width left beside the button.
        container.addView(input, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        container.addView(button, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = DimenUtils.dpToPx(8, activity)
                bottomMargin = DimenUtils.dpToPx(4, activity)
            })
        layout.addView(container, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        return layout
    }

    @Keep
    data class ShowKeyboardParams(
        // 输入框默认值
        val defaultValue: String?,
        // 是否多行输入
        val multiple: Boolean,
        // 最大输入长度
        val maxLength: Int,
        // 确认键是否保持键盘弹出
        val confirmHold: Boolean,
        // 键盘右下角 Action 按钮类型
        val confirmType: String
    )


}
