/*
 * Routes keyboard and text-input events from the applet bridge to the current page's text editor
 * manager or to the activity's soft input. invoke picks a handler by event name. The three update
 * events share updateTextEditor, which finds the page core by webview id and runs the matching
 * manager call on it, passing the whole parameter object as a JSON string.
 */
package com.syvonix.lib.applet.api.dialog

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.main.host.withPageCore
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.FullscreenHelper
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

internal class KeyboardApi(private val host: Host) : BaseApi(host.activity) {

    companion object {
        private const val TAG = "KeyboardModule"
    }

    override fun apis() = arrayOf(
        "hideKeyboard", // 隐藏键盘
        "getSelectedTextRange", // 	获取当前键盘输入框的光标位置。
        "updateInput",
        "showKeyboard",
        "updateNativeInput",
        "updateNativeTextArea"
    )

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        FLog.d(TAG, "invoke event=$event params=$param")
        // Event names not matched here fall through without any callback call.
        when (event) {
            "getSelectedTextRange" -> {
                getSelectedTextRange(callback)
            }
            "updateInput" -> {
                updateTextEditor(event, param, callback) {
                    textEditorManager.updateInput(param.toString(), null)
                }
            }
            "showKeyboard" -> {
                showKeyboard()
                callback.onSuccess(null)
            }
            "updateNativeInput" -> {
                updateTextEditor(event, param, callback) {
                    textEditorManager.updateNativeInput(param.toString(), null)
                }
            }
            "hideKeyboard" -> {
                hideKeyboard(callback)
            }
            "updateNativeTextArea" -> {
                updateTextEditor(event, param, callback) {
                    textEditorManager.updateNativeTextArea(param.toString(), null)
                }
            }
        }
    }

    private fun getSelectedTextRange(callback: ICallback) {
        // A null anywhere in the chain (no current page, no manager, or a null selection) leads to
        // the failure path.
        val range = host.currentPage()?.pageCore?.textEditorManager?.getSelection()
        if (range == null) {
            fail(callback, "no focused input")
            return
        }
        // For example, a selection pair of (3, 7) is reported as {"start":3,"end":7}.
        callback.onSuccess(JSONObject().put("start", range.first).put("end", range.second))
    }

    private fun showKeyboard() {
        FullscreenHelper.showSoftInput(host.activity)
    }

    private fun hideKeyboard(callback: ICallback) {
        // Success is reported even when no page or manager exists, because the ?. chain then does
        // nothing.
        host.currentPage()?.pageCore?.textEditorManager?.hideKeyboard()
        callback.onSuccess(null)
    }

    private fun updateTextEditor(event: String, param: JSONObject, callback: ICallback, action: PageCore.() -> Unit) {
        // getInt throws when webviewId is missing or not numeric, and this happens before any
        // callback is called.
        val webViewId = param.getInt("webviewId")
        host.withPageCore(webViewId) {
            action()
            callback.onSuccess(apiOk(event))
        }
    }
}
