/*
 * A numeric on-screen keypad view that writes into a bound EditText instead of the system
 * keyboard. The layout is inflated once, and each key's tag holds the character code to insert,
 * with -1 meaning delete. Holding the delete key repeats deletes through a Timer and posts each
 * one back to the UI thread. setEditText binds the target and reconfigures the extra key for
 * "idcard", "number" or "digit". showKeyboard suppresses the system IME, focuses the field and, if
 * focus is taken, shows itself and reports its height to the observer; hideKeyboard reports 0.
 */
package com.syvonix.lib.applet.page.components.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.page.KeyboardHeightObserver
import com.syvonix.lib.applet.textinput.TextEditorInput
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.math.pow
import kotlin.math.sqrt

@Suppress("DEPRECATION")
class IDKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Created on first lookup and maps view id to view, so repeated lookups skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        LayoutInflater
            .from(context)
            .inflate(R.layout.fin_applet_layout_id_keyboard, this)
        // Making the keyboard root clickable consumes taps on its blank areas so they do not reach
        // views behind it.
        findViewCached(R.id.keyboard).apply {
            isClickable = true
        }.also {
            findViewCached(R.id.ivClose).setOnClickListener {
                hideKeyboard()
            }
        }
        listOf<View>(
            findViewCached(R.id.b1),
            findViewCached(R.id.b2),
            findViewCached(R.id.b3),
            findViewCached(R.id.b4),
            findViewCached(R.id.b5),
            findViewCached(R.id.b6),
            findViewCached(R.id.b7),
            findViewCached(R.id.b8),
            findViewCached(R.id.b9),
            findViewCached(R.id.b0),
            findViewCached(R.id.bX),
            findViewCached(R.id.bdel)
        ).forEach {
            // The tag is parsed as a character code, so for example tag "88" inserts 'X', while -1
            // sends a delete.
            it.setOnClickListener { v ->
                val code = v.tag.toString().toInt()
                if (code == -1) {
                    sendKeyEvent(KeyEvent.KEYCODE_DEL)
                } else {
                    insertChar(code)
                }
            }
        }
        // Captured locals shared by reset and the delete-key touch listener below.
        var downX = 0f
        var downY = 0f
        var longPress = false
        var timer: Timer? = null
        @SuppressLint("ClickableViewAccessibility")
        fun reset() {
            downX = 0f
            downY = 0f
            longPress = false
            timer?.cancel()
            timer = null
        }
        findViewCached(R.id.bdel).also {
            it.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = event.x
                            downY = event.y
                            // The first repeat fires 500 ms after press and then every 150 ms on
                            // the timer thread, so each delete is posted to the view's UI thread.
                            timer = Timer().apply {
                                schedule(
                                    // 长按删除键时重复删除
                                    object : TimerTask() {
                                        override fun run() {
                                            longPress = true
                                            v.post { sendKeyEvent(KeyEvent.KEYCODE_DEL) }
                                        }
                                    },
                                    500,
                                    150
                                )
                            }
                        }
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            val wasLongPress = longPress
                            reset()
                            // After repeated deletes the release is consumed, so no click follows.
                            if (wasLongPress) {
                                v.isPressed = false
                                return true
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // For example, a move of dx 9 and dy 12 gives a distance of exactly
                            // 15, which does not cancel the repeat; any larger distance does.
                            val dx = event.x - downX
                            val dy = event.y - downY
                            val distance = sqrt(
                                dx.toDouble().pow(2) +
                                        dy.toDouble().pow(2)
                            )
                            if (distance > 15)
                                reset()
                        }
                    }
                    // Returning false leaves pressed-state and click handling to the view, so a
                    // short tap deletes once through the click listener.
                    return false
                }
            })
        }
    }

    private fun findViewCached(@IdRes id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!![id] = v
        }

        return v
    }

    var editText: EditText? = null
        private set

    fun setEditText(editText: TextEditorInput?) {
        this.editText = editText
        // A null field gives an empty type, which matches no branch and leaves the extra key as it
        // was.
        setKeyboardType(editText?.textEditorInputType ?: "")
    }

    var keyboardHeightObserver: KeyboardHeightObserver? = null
    /**
     * Reads the laid-out height of the keyboard panel, which is 0 before layout; this is why
     * showKeyboard reads it inside post.
     */
    val keyboardHeight: Int get() {
        val height = (findViewCached(R.id.keyboard) as LinearLayout).height
        return height
    }

    /**
     * Only the bX key changes. "idcard" makes it 'X' (tag 88), "digit" makes it '.' (tag 46), and
     * "number" blanks and disables it, while any other type leaves it unchanged.
     */
    private fun setKeyboardType(type: String) {
        when (type) {
            "idcard" -> {
                (findViewCached(R.id.bX) as TextView).also {
                    it.text = "X"
                    it.tag = "88"
                    it.isEnabled = true
                }
            }
            "number" -> {
                (findViewCached(R.id.bX) as TextView).also {
                    it.text = ""
                    it.isEnabled = false
                }
            }
            "digit" -> {
                (findViewCached(R.id.bX) as TextView).also {
                    it.text = "."
                    it.tag = "46"
                    it.isEnabled = true
                }
            }
        }
    }

    /**
     * Replaces the selection with the character and puts the cursor after it, so "1234" with
     * selection 2..4 and '5' becomes "125" with the cursor at 3. The clamp covers edits that leave
     * the text shorter than selStart + 1.
     */
    private fun insertChar(code: Int) {
        editText?.also {
            val selStart = it.selectionStart
            val selEnd = it.selectionEnd
            it.text?.replace(selStart, selEnd, code.toChar().toString())
            val pos = selStart + 1
            it.setSelection(minOf(pos, it.length()))
        }
    }

    private fun sendKeyEvent(code: Int, action: Int = KeyEvent.ACTION_DOWN) {
        editText?.also {
            // Deletes are skipped on empty text. Otherwise they go through onKeyDown, so the
            // EditText applies its own delete at the cursor or selection.
            if (it.text.isNotEmpty())
                it.onKeyDown(code, KeyEvent(action, code))
        }
    }

    fun showKeyboard() {
        editText?.also { it.hideSystemInputMethod() }
        editText?.also { disableSoftInput(it) }
        editText?.isFocusable = true
        editText?.isFocusableInTouchMode = true
        editText?.requestFocus()
        // The keypad is shown only when focus was actually taken.
        if (editText?.hasFocus() == true) {
            visibility = View.VISIBLE
            post {
                keyboardHeightObserver?.onKeyboardHeightChanged(
                    keyboardHeight,
                    context.resources.configuration.orientation,
                    true
                )
            }
        }
    }

    fun hideKeyboard() {
        // Only a visible keyboard reports the change, so repeated calls notify the observer once.
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
            keyboardHeightObserver?.onKeyboardHeightChanged(
                0,
                context.resources.configuration.orientation,
                false
            )
        }
    }

    private fun disableSoftInput(editText: EditText) {
        try {
            // Calls setShowSoftInputOnFocus(false) by reflection. If that throws, the fallback
            // sets inputType to TYPE_NULL, which also replaces the field's input type.
            val method = EditText::class.java.getMethod(
                "setShowSoftInputOnFocus",
                java.lang.Boolean.TYPE
            )
            method.isAccessible = true
            method.invoke(editText, false)
        } catch (e: Exception) {
            editText.inputType = InputType.TYPE_NULL
        }
    }

    /**
     * Declared as a member extension, so it is usable only inside this class; it hides the system
     * IME for this view's window token.
     */
    fun View.hideSystemInputMethod() {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            windowToken, 0
        )
    }
}
