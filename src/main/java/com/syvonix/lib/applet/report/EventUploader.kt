/*
 * Sends recorded events to their store server, in batches. Only events with a non-empty api url
 * are handled, and dispatch is acknowledged at once. The send happens in onReportWithCallback. It
 * takes up to BATCH events kept for the same server, adds the new event last, and posts their JSON
 * contents as an "events" array. The request names its target server through a store config. The
 * callback gets true only when the server accepts the batch; only then are the kept events passed
 * to saveReportEvents.
 */
package com.syvonix.lib.applet.report

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.network.api.ApiClient
import com.syvonix.lib.applet.rest.model.ApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends each recorded event to its store server, after up to [BATCH] events kept there from earlier reports
 * that failed; those sent are dropped. A failed report leaves the event to the recorder to keep.
 */
internal class EventUploader(private val recorder: ReportApi) : EventRecorder.RecorderCallback {

    override fun shouldHandle(reportEvent: ReportEvent) = reportEvent.apiUrl.isNotEmpty()

    /**
     * Nothing has to happen before the report, so dispatch succeeds at once.
     */
    override fun onDispatchWithCallback(event: ReportEvent, callback: (Boolean) -> Unit) = callback(true)

    override fun onReport(event: ReportEvent) {
        FLog.d(TAG, "kept ${event.id} for ${event.apiUrl}")
    }

    override fun onReportWithCallback(event: ReportEvent, callback: (Boolean) -> Unit) {
        // A null answer from the recorder counts as no kept events.
        val kept = recorder.getReportEvents(event.apiUrl, BATCH).orEmpty()
        // Events whose content is null are left out; each other content is parsed as JSON before
        // any request is made.
        val events = JsonArray().apply {
            (kept + event).mapNotNull { it.content }.forEach { add(JsonParser.parseString(it)) }
        }
        val store = gSon.toJson(FinStoreConfig(apiServer = event.apiUrl))
        ApiClient.getApiService().reportEvents(store, JsonObject().apply { add("events", events) })
            .enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                    // An HTTP success is not enough: the body must also pass isOk, so it has no
                    // errcode or has "OK".
                    val sent = response.isSuccessful && response.body()?.isOk() == true
                    // After a failed send the kept events stay, so the next report for this server
                    // picks them up again.
                    if (sent && kept.isNotEmpty()) {
                        recorder.saveReportEvents(event.apiUrl, kept)
                    }
                    callback(sent)
                }

                override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                    FLog.w(TAG, "report to ${event.apiUrl} failed", t)
                    callback(false)
                }
            })
    }

    private companion object {
        const val TAG = "EventUploader"
        /**
         * For example, with 70 events kept, one report sends at most 50 of them plus the new
         * event: 51 in all.
         */
        const val BATCH = 50
    }
}
