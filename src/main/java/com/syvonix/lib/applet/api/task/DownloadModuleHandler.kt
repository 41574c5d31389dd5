/*
 * startDownload builds one OkHttp call per request, registers it under its taskId and enqueues it,
 * so the outcome reaches the callback on OkHttp's background thread, not the main thread.
 * abortTask and destroy cancel through the same map, and each finished call removes its own entry.
 */
package com.syvonix.lib.applet.api.task

import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider
import com.syvonix.lib.applet.interceptor.HostInterceptor
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.withCommonConfig
import com.syvonix.lib.applet.utils.JsonUtils
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Runs downloadFile tasks: the body goes to a temp file that the page reaches as finfile://, with the
 * call's network metrics as its profile. A task with a taskId can be aborted while it runs.
 */
internal class DownloadModuleHandler(private val host: Host) {

    /**
     * Built on first use; each call derives its own client from it with newBuilder, sharing its
     * pool while adding a metrics listener and timeout.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().withCommonConfig().addInterceptor(HostInterceptor(host)).build()
    }
    private val calls = ConcurrentHashMap<String, Call>()

    fun startDownload(event: String, param: JSONObject, callback: ICallback) {
        // Request.Builder.url rejects a malformed or missing url, since optString gives an empty
        // string for it.
        val request = try {
            Request.Builder().url(param.optString("url"))
        } catch (e: IllegalArgumentException) {
            callback.onFail(apiFail(event, "invalid url"))
            return
        }
        param.optJSONObject("header")?.let { request.headers(JsonUtils.toMap(it).toHeaders()) }
        val timeout = param.optLong("timeout")
        val metrics = NetworkMetrics()
        val call = client.newBuilder().eventListener(metrics)
            .apply { if (timeout > 0) callTimeout(timeout, TimeUnit.MILLISECONDS) }
            .build().newCall(request.build())
        val taskId = param.optString("taskId")
        // Without a taskId the call is not registered and cannot be aborted.
        if (taskId.isNotEmpty()) calls[taskId] = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The two-argument remove drops the entry only if it still maps to this call, so a
                // newer task reusing the id stays abortable.
                calls.remove(taskId, call)
                callback.onFail(apiFail(event, if (call.isCanceled()) "abort" else e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                // A url ending in files/report.pdf gives tmp_ followed by 32 hex digits and .pdf;
                // a last segment without a dot gives no extension.
                val name = "tmp_" + UUID.randomUUID().toString().replace("-", "") +
                        response.request.url.pathSegments.last().substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }
                val file = File(AppletTempDirProvider.createByAppConfig(host.activity, host.appConfig).getDirForWrite(), name)
                try {
                    response.use { res -> file.outputStream().use { res.body!!.byteStream().copyTo(it) } }
                } catch (e: IOException) {
                    // A failed copy, including one cut off by abortTask, deletes the partial file
                    // and reports through onFailure, which gives abort when cancelled.
                    file.delete()
                    onFailure(call, e)
                    return
                }
                calls.remove(taskId, call)
                // Any HTTP status succeeds here, with the code passed on as statusCode.
                callback.onSuccess(apiOk(event)
                    .put("statusCode", response.code)
                    .put("tempFilePath", "finfile://$name")
                    .put("profile", JSONObject(metrics.getMetrics(host.activity))))
            }
        })
    }

    fun abortTask(taskId: String) {
        calls.remove(taskId)?.cancel()
    }

    fun destroy() {
        calls.values.forEach { it.cancel() }
        calls.clear()
    }
}
