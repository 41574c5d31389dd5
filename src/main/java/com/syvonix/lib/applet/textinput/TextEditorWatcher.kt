/*
 * A text watcher that forwards edits to a TextEditor only after startWatching and stops again
 * after stopWatching; it starts disabled.
 */
package com.syvonix.lib.applet.textinput

import android.text.Editable
import android.text.TextWatcher
import com.syvonix.lib.applet.modules.log.FLog

class TextEditorWatcher(private val textEditor: TextEditor) : TextWatcher {

    private var enabled = false

    fun stopWatching() {
        enabled = false
    }

    override fun afterTextChanged(s: Editable) {
        FLog.d(TAG, "afterTextChanged $s")
        if (enabled) {
            // The new text is stored with false and then an input notification follows.
            textEditor.updateValue(s.toString(), false)
            textEditor.notifyInput()
        }
    }

    fun startWatching() {
        enabled = true
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        FLog.d(TAG, "beforeTextChanged $s, $start, $count, $after")
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        FLog.d(TAG, "onTextChanged $s, $start, $before, $count")
        // Clearing "abc" arrives with s empty, before 3 and count 0, so it notifies even while
        // disabled; if enabled, afterTextChanged notifies again for the same edit.
        if (textEditor.shouldNotifyOnClear() && s.isEmpty() && before > 0 && count == 0) {
            textEditor.notifyInput()
        }
    }

    companion object {
        private const val TAG = "TextEditorWatcher"
    }

}
