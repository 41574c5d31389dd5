/*
 * Turns applet, page, monitoring and custom notifications into typed event objects, adds common
 * data to them, and passes them to registered callbacks; events whose report fails are kept in a
 * local store for each API server. Each record method builds one event and gives it to
 * dispatchEvent. Depending on the ReportBehavior, dispatchEvent either records the event at once
 * or sends it through recordWithRetry with the host from findHost. recordEvent converts the event
 * to a ReportEvent and offers it to one accepting callback, first to dispatch and then to report.
 * getReportEvents and saveReportEvents read from and remove from the same store that
 * recordReportEvent writes to, keyed by the API URL. The callback set is the only state the record
 * paths share, so a callback must be added before events are recorded, or those events are
 * dropped.
 */
package com.syvonix.lib.applet.report

import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.store.StoreManager
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.common.NetworkUtils
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEvent
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEventPayload
import com.syvonix.lib.applet.modules.report.model.ApmMonitorEvent
import com.syvonix.lib.applet.modules.report.model.AppletCloseEvent
import com.syvonix.lib.applet.modules.report.model.AppletCloseEventPayload
import com.syvonix.lib.applet.modules.report.model.AppletCustomEvent
import com.syvonix.lib.applet.modules.report.model.AppletHideEvent
import com.syvonix.lib.applet.modules.report.model.AppletHideEventPayload
import com.syvonix.lib.applet.modules.report.model.AppletLaunchEvent
import com.syvonix.lib.applet.modules.report.model.AppletShareEvent
import com.syvonix.lib.applet.modules.report.model.AppletShowEvent
import com.syvonix.lib.applet.modules.report.model.AppletStartEvent
import com.syvonix.lib.applet.modules.report.model.AppletStartEventPayload
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEvent
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEventPayload
import com.syvonix.lib.applet.modules.report.model.ElementClickEvent
import com.syvonix.lib.applet.modules.report.model.Event
import com.syvonix.lib.applet.modules.report.model.EventPayload
import com.syvonix.lib.applet.modules.report.model.PageHideEvent
import com.syvonix.lib.applet.modules.report.model.PageHideEventPayload
import com.syvonix.lib.applet.modules.report.model.PageLoadEvent
import com.syvonix.lib.applet.modules.report.model.PageLoadEventPayload
import com.syvonix.lib.applet.modules.report.model.PageShowEvent
import com.syvonix.lib.applet.modules.report.model.PageShowEventPayload
import com.syvonix.lib.applet.modules.report.model.toReportEvent
import com.google.gson.JsonObject
import java.util.Locale

/**
 * Concrete recorder behind the abstract base: the record methods differ only in the event class
 * and payload they build, while storage, dispatch and callback handling are shared below.
 */
internal class EventRecorder : AbsEventRecorder() {

    /**
     * mutableSetOf keeps insertion order, so "first" in recordEvent means the earliest-added
     * callback that accepts; adding an equal callback a second time has no effect.
     */
    private val callbacks: MutableSet<RecorderCallback> by lazy { mutableSetOf<RecorderCallback>() }

    /**
     * Null when FinAppClient.application is not set; every caller uses safe calls, so the store
     * read, removal or write then does nothing and returns null or Unit.
     */
    private fun getStoreManager(): StoreManager? {
        val context = FinAppClient.application
        if (context == null) {
            FLog.w(TAG, "getStoreManager failed, context is null")
            return null
        }
        return StoreManager.getOrCreate(context)
    }

    override fun getReportEvents(
        apiServer: String,
        count: Int
    ): List<ReportEvent>? {
        // Returns at most count events in the order readAll gives them, e.g. 5 stored and count 3
        // gives the first 3, and count 10 gives all 5. A negative count makes take throw, which
        // the catch turns into null, as does a missing context or store.
        return try {
            getStoreManager()?.apiStoreFor(apiServer)?.readAll()?.take(count)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Despite the name, this removes the given events from the store for apiServer and adds
     * nothing; failures are only printed.
     */
    override fun saveReportEvents(
        apiServer: String,
        events: List<ReportEvent>
    ) {
        try {
            getStoreManager()?.apiStoreFor(apiServer)?.removeAll(events)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T : ReportApi.ReportCallback> addCallback(callback: T) {
        // Callbacks that do not implement RecorderCallback are ignored without any log, since only
        // that type is ever dispatched to.
        if (callback is RecorderCallback) {
            callbacks.add(callback)
        }
    }

    override fun recordAppletLaunch(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // Launch, show, element-click and share events carry an empty EventPayload, which
        // addCommonData may still fill with a network name.
        dispatchEvent(
            appletId,
            AppletLaunchEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                EventPayload(),
                scene
            ),
            behavior
        )
    }

    override fun recordAppletShow(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            AppletShowEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                EventPayload(),
                scene
            ),
            behavior
        )
    }

    override fun recordAppletStart(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        duration: Long,
        desc: String,
        timestamp: Long,
        startType: String,
        path: String,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // The payload arguments follow the payload's own order (desc, duration, startType, path),
        // not the method's parameter order.
        dispatchEvent(
            appletId,
            AppletStartEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                AppletStartEventPayload(desc, duration, startType, path),
                scene
            ),
            behavior
        )
    }

    override fun recordAppletHide(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        timestamp: Long,
        duration: Long,
        path: String,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            AppletHideEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                AppletHideEventPayload(path, duration),
                scene
            ),
            behavior
        )
    }

    override fun recordAppletClose(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        timestamp: Long,
        duration: Long,
        startTime: Long,
        path: String,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // Payload order is startTime, duration, path, unlike the parameter list, which puts
        // duration before startTime.
        dispatchEvent(
            appletId,
            AppletCloseEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                AppletCloseEventPayload(startTime, duration, path),
                scene
            ),
            behavior
        )
    }

    override fun recordPageShow(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        pageId: String,
        pagePath: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            PageShowEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                PageShowEventPayload(pageId, pagePath),
                scene
            ),
            behavior
        )
    }

    override fun recordPageHide(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        pageId: String,
        pagePath: String,
        timestamp: Long,
        duration: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // Page hide and page load payloads take (pageId, duration, pagePath), while page show has
        // no duration.
        dispatchEvent(
            appletId,
            PageHideEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                PageHideEventPayload(pageId, duration, pagePath),
                scene
            ),
            behavior
        )
    }

    override fun recordPageLoad(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        pageId: String,
        pagePath: String,
        timestamp: Long,
        duration: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            PageLoadEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                PageLoadEventPayload(pageId, duration, pagePath),
                scene
            ),
            behavior
        )
    }

    override fun recordApmMonitor(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        eventType: String,
        eventName: String,
        timestamp: Long,
        payload: String,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // The payload string is parsed into a JsonObject here, before dispatchEvent and outside
        // recordEvent's try, so a JSON syntax error propagates to the caller and no event is
        // recorded.
        dispatchEvent(
            appletId,
            ApmMonitorEvent(
                eventType,
                eventName,
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                gSon.fromJson(payload, JsonObject::class.java),
                scene
            ),
            behavior
        )
    }

    override fun recordAppletError(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        desc: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
    }

    override fun recordCustomEvent(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        timestamp: Long,
        customData: String,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // customData is parsed the same way and passed after scene, while the regular payload
        // stays an empty EventPayload.
        dispatchEvent(
            appletId,
            AppletCustomEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                EventPayload(),
                scene,
                gSon.fromJson(customData, JsonObject::class.java)
            ),
            behavior
        )
    }

    override fun recordAppletStartFail(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        desc: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            AppletStartFailEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                AppletStartFailEventPayload(desc),
                scene
            ),
            behavior
        )
    }

    override fun recordAccessException(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        url: String,
        desc: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            AccessExceptionEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                AccessExceptionEventPayload(url, desc),
                scene
            ),
            behavior
        )
    }

    override fun recordElementClick(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            ElementClickEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                EventPayload(),
                scene
            ),
            behavior
        )
    }

    override fun recordAppletShare(
        appletId: String,
        sessionId: String?,
        sequence: Int?,
        isDebug: Boolean?,
        userId: String?,
        appVersion: String?,
        apiUrl: String,
        timestamp: Long,
        scene: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        dispatchEvent(
            appletId,
            AppletShareEvent(
                timestamp,
                appletId,
                sessionId,
                sequence,
                isDebug,
                userId,
                appVersion,
                apiUrl,
                EventPayload(),
                scene
            ),
            behavior
        )
    }

    private fun dispatchEvent(
        appletId: String,
        event: Event<*>,
        behavior: ReportApi.ReportBehavior
    ) {
        // The behavior decides whether findHost and recordWithRetry take part. In both retry
        // branches the lambda ignores its first argument and records whatever event
        // recordWithRetry hands back.
        when (behavior) {
            ReportApi.ReportBehavior.APPLET_RUNNING_DEFAULT_OR_DIRECT -> {
                // Only when a host exists for appletId does this behavior go through
                // recordWithRetry; with no host it falls back to recording directly.
                val host = findHost(appletId)
                if (host == null) {
                    recordEvent(event)
                } else {
                    recordWithRetry(host, event) { _, someEvent ->
                        recordEvent(someEvent)
                    }
                }
            }
            // Skips the host lookup entirely.
            ReportApi.ReportBehavior.DIRECT -> {
                recordEvent(event)
            }
            ReportApi.ReportBehavior.DEFAULT -> {
                // Unlike the first branch, this passes the host through even when findHost returns
                // null.
                recordWithRetry(findHost(appletId), event) { _, someEvent ->
                    recordEvent(someEvent)
                }
            }
        }
    }

    /**
     * Public, so other code can record an already-built event without a ReportBehavior choice.
     * addCommonData must run before toReportEvent so that the token and network name end up in the
     * converted event.
     */
    fun recordEvent(event: Event<*>) {
        try {
            addCommonData(event)
            FLog.d(TAG, "recordEvent $event")
            // With no callbacks the event is dropped after logging and is not stored, so nothing
            // recorded before addCallback can be reported later.
            if (callbacks.isEmpty()) {
                FLog.d(TAG, "recordEvent callbacks is empty")
                return
            }
            // Converted once and reused for shouldHandle, dispatch, report and storage, so every
            // step sees the same ReportEvent.
            val reportEvent = event.toReportEvent()

            // The first callback that accepts the event handles it; a failed report keeps it locally.
            callbacks.firstOrNull { recorderCallback ->
                recorderCallback.shouldHandle(reportEvent)
            }?.let { recorderCallback ->
                recorderCallback.onDispatchWithCallback(reportEvent) { dispatchResult ->
                    if (dispatchResult) {
                        // Reporting is attempted only after a true dispatch result; a false
                        // dispatch result ends handling without storing the event.
                        recorderCallback.onReportWithCallback(reportEvent) { reportResult ->
                            if (!reportResult) {
                                // Only a false report result keeps the event for later reading
                                // through getReportEvents.
                                recordReportEvent(reportEvent)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while this method runs, including one thrown by a callback, is
            // printed, logged and swallowed, so callers of the record methods never see it.
            e.printStackTrace()
            FLog.w(TAG, "recordEvent error", e)
        }
    }

    /**
     * Stores under event.apiUrl, the same key that getReportEvents and saveReportEvents use as
     * apiServer. The two try blocks are separate, so a storage failure still lets the callbacks be
     * notified.
     */
    private fun recordReportEvent(event: ReportEvent) {
        FLog.d(TAG, "recordReportEvent : $event")
        try {
            getStoreManager()?.apiStoreFor(event.apiUrl)?.add(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Every registered callback is notified, not only the one that handled the event; an
            // exception from one callback skips those after it in iteration order.
            callbacks.forEach { it.onReport(event) }
        } catch (e: Exception) {
            e.printStackTrace()
            FLog.w(TAG, "recordReportEvent error", e)
        }
    }

    /**
     * Mutates the event in place before it is converted.
     */
    private fun <Payload> addCommonData(event: Event<Payload>) {
        // The configured userId, when non-empty, replaces the caller's userId with the token from
        // generateTokenWithOriginText. A null or empty configured id leaves the caller's value
        // unchanged.
        FinAppClient.finAppConfig?.userId?.also {
            if (it.isNotEmpty()) {
                event.userId = FinAppClient.appletApiManager.generateTokenWithOriginText(it)
            }
        }
        // Only payloads of type EventPayload get a network name; payloads of other types, such as
        // the JsonObject given to the monitor event, are left as they are.
        val eventPayload = event.payload as? EventPayload
        if (eventPayload != null) {
            val context = FinAppClient.application
            if (context == null) {
                FLog.w(TAG, "addCommonDataToEvent, context is null")
                // The early return is harmless because the network name is the last step; without
                // a context the payload's net_name keeps its earlier value.
                return
            } else {
                // The network type is lowercased with the default locale, and a null type leaves
                // net_name unchanged.
                val netName = NetworkUtils.getNetworkType(context)?.lowercase(Locale.getDefault())
                if (netName != null) {
                    eventPayload.net_name = netName
                }
            }
        }
    }

    /**
     * Callback contract used by recordEvent: shouldHandle selects at most one callback for each
     * event, that callback dispatches and then reports, and all callbacks hear about events that
     * were stored.
     */
    interface RecorderCallback : ReportApi.ReportCallback {
        /**
         * Called on callbacks in insertion order until one returns true; later callbacks are not
         * asked.
         */
        fun shouldHandle(reportEvent: ReportEvent): Boolean
        /**
         * Called on every callback after a failed report, once the event has been handed to
         * storage.
         */
        fun onReport(event: ReportEvent)
        /**
         * Invoked only after a true dispatch result; passing false to the callback stores the
         * event.
         */
        fun onReportWithCallback(event: ReportEvent, callback: (Boolean) -> Unit)
        /**
         * Passing false to the callback ends handling with the event neither reported nor stored.
         */
        fun onDispatchWithCallback(event: ReportEvent, callback: (Boolean) -> Unit)
    }

    companion object {
        private const val TAG = "EventRecorder"
    }

}
