package com.syvonix.lib.applet.api.task

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import org.json.JSONObject

/**
 * Exposes "downloadFile" and passes starting, aborting and teardown to one lazily created
 * DownloadModuleHandler; TaskAbortApi reaches abortTask from outside.
 */
internal class DownloadModule(host: Host) : BaseApi(host.activity) {

    private val downloadModuleHandler: DownloadModuleHandler by lazy {
        DownloadModuleHandler(host)
    }

    private fun startDownload(event: String, param: JSONObject, callback: ICallback) {
        downloadModuleHandler.startDownload(event, param, callback)
    }

    override fun apis(): Array<String> {
        return arrayOf("downloadFile")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        when (event) {
            "downloadFile" -> startDownload(event, param, callback)
            else -> callback.onFail()
        }
    }

    /**
     * Reading the lazy property here creates the handler even if no download ever ran.
     */
    override fun onDestroy() {
        downloadModuleHandler.destroy()
    }

    fun abortTask(taskId: String) = downloadModuleHandler.abortTask(taskId)
}
