/*
 * Declares what a page's editor manager does for its native inputs and text areas. It shows,
 * updates and removes them from the page's JSON parameters, answers through callback ids and
 * reports keyboard height as a KeyboardHeightObserver. It also carries the page's lifecycle and
 * back-press handling.
 */
package com.syvonix.lib.applet.textinput

import com.syvonix.lib.applet.page.KeyboardHeightObserver

/** A page's native inputs and text areas, shown, updated and removed by the page's calls. */
interface TextEditorController : KeyboardHeightObserver {

    fun getScrollOffset(): Int

    fun getCurrentInputId(): Long

    fun getEditorsLayout(): TextEditorLayout

    /**
     * A TextEditor calls its page manager's setCurrentEditor each time its input gains focus.
     */
    fun setCurrentEditor(textEditor: TextEditor)

    fun showKeyboard(paramsJson: String?, callbackId: String?)

    fun showTextAreaKeyboard(paramsJson: String?, callbackId: String?)

    fun showInput(paramsJson: String?): TextEditorInput?

    fun showTextArea(paramsJson: String?): TextEditorInput?

    fun updateInput(paramsJson: String?, callbackId: String?)

    fun updateNativeInput(paramsJson: String?, callbackId: String?)

    fun updateTextAreaInput(paramsJson: String?, callbackId: String?)

    fun updateNativeTextArea(paramsJson: String?, callbackId: String?)

    fun removeNativeInput(paramsJson: String?, callbackId: String?)

    fun removeTextArea(paramsJson: String?, callbackId: String?)

    fun hideKeyboard()

    fun getSelection(): Pair<Int, Int>?

    fun applyOffset(translationY: Float?, scrollBy: Int?)

    fun handleBackPress()

    fun onPause()

    fun onResume()

    fun onDestroy()
}
