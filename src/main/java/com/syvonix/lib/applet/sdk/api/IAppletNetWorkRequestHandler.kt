/*
 * Contract that lets a host take over request, upload and download. Each abstract method receives
 * the applet info and JSON params. It reports its outcome through ResultDispatchCallback, with
 * progress or chunk callbacks alongside. isAPIDelegated checks a type against the list from
 * delegateAPIs.
 */
package com.syvonix.lib.applet.sdk.api

import com.syvonix.lib.applet.client.FinAppInfo
import org.json.JSONObject

abstract class IAppletNetWorkRequestHandler {

    open fun delegateAPIs(): List<DelegateNetWorkAPI> {
        return listOf(DelegateNetWorkAPI.Request, DelegateNetWorkAPI.UploadFile, DelegateNetWorkAPI.DownloadFile)
    }

    /**
     * Re-reads delegateAPIs on each call; with the default list, all three types return true.
     */
    fun isAPIDelegated(type: DelegateNetWorkAPI): Boolean {
        return delegateAPIs().contains(type)
    }

    abstract fun getDownloadFileResult(appInfo: FinAppInfo, param: JSONObject, callback: ResultDispatchCallback, progress: ProgressDispatchCallback)

    interface ProgressDispatchCallback {
        // Keys for progressInfo are the companion constants below; values are typed Any?, so
        // entries may be null.
        fun dispatchProgress(progressInfo: Map<String, Any?>)

        companion object {
            const val taskIdKey    = "taskId"
            const val progressKey  = "progress"
            const val totalBytesWrittenKey         = "totalBytesWritten"
            const val totalBytesExpectedToWriteKey = "totalBytesExpectedToWrite"
            const val totalBytesSentKey             = "totalBytesSent"
            const val totalBytesExpectedToSendKey   = "totalBytesExpectedToSend"
        }
    }

    abstract fun getUploadFileResult(appInfo: FinAppInfo, param: JSONObject, callback: ResultDispatchCallback, progress: ProgressDispatchCallback)

    interface ResultDispatchCallback {
        fun dispatchResult(
                delegateResult: DelegateResult,
                statusCode: Int, data: String, responseHeaders: Map<String, List<String>>?, errMsg: String?
        )
    }

    abstract fun getRequestResult(appInfo: FinAppInfo, param: JSONObject, callback: ResultDispatchCallback, chunked: ChunkedDispatchCallback)

    interface ChunkedDispatchCallback {
        // isComplete marks the final piece of a chunked response.
        fun dispatchChunked(chunked: ByteArray, isComplete: Boolean)
    }

    enum class DelegateNetWorkAPI {
        Request,
        UploadFile,
        DownloadFile
    }
}
