/*
 * Handles "taskAbort" by sending the taskId to the request, download or upload module named by
 * "type", which defaults to "request". A null module, an unknown type or an empty taskId makes the
 * call do nothing, and the callback is never called.
 */
package com.syvonix.lib.applet.api.task

import android.content.Context
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONObject

internal class TaskAbortApi(context: Context, private val requestModule: RequestModule?,
                        private val downloadModule: DownloadModule?,
                        private val uploadModule: UploadModule?
) : BaseApi(context) {

    override fun apis(): Array<String> {
        return arrayOf("taskAbort")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback?) {
        val type = param.optString("type", "request")
        val taskId = param.optString("taskId")
        // optString gives "" for a missing taskId, so the call returns here silently.
        if (taskId.isNullOrEmpty()) {
            return
        }
        type?.let {
            when (it) {
                "request" -> requestModule?.abortTask(taskId)
                "downloadFile" -> downloadModule?.abortTask(taskId)
                "uploadFile" -> uploadModule?.abortTask(taskId)
                else -> {}
            }
        }
    }
}
