/*
 * Forwards applet and page analytics reports from this process to a host-side server interface
 * instead of storing them. Each record override looks up a Host for the applet id, packs its
 * arguments into an Event subclass with a typed payload, and passes both to recordWithRetry. The
 * lambda it supplies calls dispatchEvent, which flattens the event back into positional arguments
 * for one FinAppAidlServer method run through callHost. The class keeps no fields of its own, and
 * its storage and callback overrides do nothing, so this class itself never saves or reads back an
 * event.
 */
package com.syvonix.lib.applet.report

import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.ipc.FinAppAidlServer
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.gSon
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
import com.google.gson.JsonObject

/**
 * Sends each report to the Host found for the applet id. Every record* method builds one typed
 * Event and hands it to recordWithRetry, and its callback turns that event into a single
 * FinAppAidlServer call in dispatchEvent.
 */
internal class ReportDispatcher : AbsEventRecorder() {

    /**
     * Builds an AppletStartEvent whose payload holds desc, time, startType and path. The host
     * later receives startType as open_type and time as load_time, so time 850 arrives as
     * load_time 850.
     */
    override fun recordAppletStart(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        time: Long,
        desc: String,
        timestamp: Long,
        startType: String,
        path: String,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // The host is looked up before the event is built. The lambda below receives the host and
        // event again as its own parameters, which shadow this local inside the lambda body.
        val host = findHost(appletId)
        // This call is positional. Swapping desc (String) and time (Long) would not compile, but
        // startType and path are both String and would swap silently, sending the path as
        // open_type.
        val payload = AppletStartEventPayload(desc, time, startType, path)
        // This method makes no host call itself. Sending happens only inside the lambda given to
        // recordWithRetry, and how often that lambda runs is up to the base class.
        recordWithRetry(
            host,
            AppletStartEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                payload,
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * This has the same shape as recordAppletStart, but the payload carries only desc. It reaches
     * the host as event_desc, placed between api_url and timestamp.
     */
    override fun recordAppletStartFail(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        desc: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        // The payload has a single field, so there is no ordering risk here.
        val payload = AppletStartFailEventPayload(desc)
        recordWithRetry(
            host,
            AppletStartFailEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                payload,
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * Show, launch, share and element-click reports carry no payload data. Each passes an empty
     * EventPayload, and its dispatch branch sends only the common fields plus timestamp and from.
     */
    override fun recordAppletShow(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // Every record override resolves the host the same way, by applet id only. The other
        // identifying fields go into the event, not into the lookup.
        val host = findHost(appletId)
        recordWithRetry(
            host,
            AppletShowEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                EventPayload(),
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * duration and path arrive in that order, but the payload is built as (path, duration).
     * dispatchEvent then sends duration before path to recordAppletHideEvent.
     */
    override fun recordAppletHide(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        timestamp: Long,
        duration: Long,
        path: String,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        // The lookup and the event construction run on the caller's thread, before recordWithRetry
        // is entered.
        val host = findHost(appletId)
        recordWithRetry(
            host,
            AppletHideEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                AppletHideEventPayload(path, duration),
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * This is identical to recordAppletShow apart from the event class. That class alone selects
     * the recordAppletLaunchEvent branch in dispatchEvent.
     */
    override fun recordAppletLaunch(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        recordWithRetry(
            host,
            AppletLaunchEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                EventPayload(),
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * The parameters come as closeTime then openTime, while the payload and the host call both use
     * open before close.
     */
    override fun recordAppletClose(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        timestamp: Long,
        closeTime: Long,
        openTime: Long,
        path: String,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        // The order here is openTime, closeTime, path. Both times are Long, so exchanging them
        // compiles and only reverses the reported values: open 1000 and close 5000 would reach the
        // host as open 5000 and close 1000.
        val payload = AppletCloseEventPayload(openTime, closeTime, path)
        recordWithRetry(
            host,
            AppletCloseEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                payload,
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * Share reports differ from show reports only in their event class and in the host method they
     * reach.
     */
    override fun recordAppletShare(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        recordWithRetry(
            host,
            AppletShareEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                EventPayload(),
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * Element clicks carry no element details here. The payload is empty, and only the common
     * fields reach recordElementClickEvent.
     */
    override fun recordElementClick(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        recordWithRetry(
            host,
            ElementClickEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                EventPayload(),
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * pageId and pagePath go into PageShowEventPayload in that order. They reach the host as
     * page_id then path, ahead of the timestamp.
     */
    override fun recordPageShow(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        pageId: String,
        pagePath: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        recordWithRetry(
            host,
            PageShowEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                PageShowEventPayload(pageId, pagePath),
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * The payload order is (pageId, duration, pagePath), which differs from the parameter order.
     * The host call receives page_id, path, timestamp, then duration.
     */
    override fun recordPageHide(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        pageId: String,
        pagePath: String,
        timestamp: Long,
        duration: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        val payload = PageHideEventPayload(pageId, duration, pagePath)
        recordWithRetry(
            host,
            PageHideEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                payload,
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * This is built like recordPageHide, but the duration is stored in the payload's load_time
     * field rather than in a field named duration.
     */
    override fun recordPageLoad(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        pageId: String,
        pagePath: String,
        timestamp: Long,
        duration: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        recordWithRetry(
            host,
            PageLoadEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                PageLoadEventPayload(pageId, duration, pagePath),
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * url and desc become the payload in that order and reach recordAccessExceptionEvent right
     * after api_url.
     */
    override fun recordAccessException(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        url: String,
        desc: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        val payload = AccessExceptionEventPayload(url, desc)
        recordWithRetry(
            host,
            AccessExceptionEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                payload,
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * The payload arrives as a JSON string, together with an eventType and eventName. These two
     * are placed ahead of timestamp in the ApmMonitorEvent constructor, unlike every other event
     * here.
     */
    override fun recordApmMonitor(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        eventType: String,
        eventName: String,
        timestamp: Long,
        payload: String,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        // Parsing runs on the calling thread, after findHost and before recordWithRetry. It sits
        // outside callHost's try/catch, so an exception thrown by parsing reaches the caller and
        // no event is built. dispatchEvent later turns the JsonObject back into text, so the host
        // gets a re-serialized form that need not match the original string character for
        // character.
        val payloadJson = gSon.fromJson(payload, JsonObject::class.java)
        recordWithRetry(
            host,
            ApmMonitorEvent(
                eventType,
                eventName,
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                payloadJson,
                from
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * Custom data is parsed like the APM payload. It travels outside the payload, as the trailing
     * constructor argument that dispatchEvent reads back as custom_data.
     */
    override fun recordCustomEvent(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        timestamp: Long,
        customData: String,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {
        val host = findHost(appletId)
        // Custom reports put nothing in the common payload slot.
        val payload = EventPayload()
        // This follows the same rule as recordApmMonitor: a parse failure here is not covered by
        // callHost's exception handling and ends the call before any event exists.
        val customDataJson = gSon.fromJson(customData, JsonObject::class.java)
        recordWithRetry(
            host,
            AppletCustomEvent(
                timestamp,
                appletId,
                appletVer,
                sequence,
                isGray,
                basicPackVersion,
                organId,
                apiUrl,
                payload,
                from,
                customDataJson
            )
        ) { host, event ->
            dispatchEvent(host, event)
        }
    }

    /**
     * This override has no body, so callbacks passed here are neither kept nor invoked by this
     * class.
     */
    override fun <T : ReportApi.ReportCallback> addCallback(callback: T) {}

    /**
     * The events are ignored. Reports leave this class only through dispatchEvent.
     */
    override fun saveReportEvents(apiServer: String, events: List<ReportEvent>) {}

    /**
     * Returns null for every apiServer and count.
     */
    override fun getReportEvents(apiServer: String, count: Int): List<ReportEvent>? = null

    /**
     * The body is empty, so an applet error builds no Event and triggers no host call, unlike the
     * other record overrides in this class.
     */
    override fun recordAppletError(
        appletId: String,
        appletVer: String?,
        sequence: Int?,
        isGray: Boolean?,
        basicPackVersion: String?,
        organId: String?,
        apiUrl: String,
        desc: String,
        timestamp: Long,
        from: Int,
        behavior: ReportApi.ReportBehavior
    ) {

    }

    /**
     * Maps each event class to exactly one FinAppAidlServer method. The nullable sequence and gray
     * flag are sent as strings through ?.toString(): sequence 3 becomes "3", isGray true becomes
     * "true", and null stays null. Every call is positional, so each branch must be kept in step
     * by hand with the payload constructor used in the matching record method.
     */
    private fun dispatchEvent(host: Host, event: Event<*>) {
        // This is a statement when with no else branch. An Event subclass not listed below
        // produces no host call and no error, so a new event type needs a branch here as well as a
        // record method.
        when (event) {
            is AppletLaunchEvent -> {
                // The string is the name handed to invokeAidlServerApi, and it matches the method
                // invoked inside the block. Keep the two aligned when either is renamed.
                callHost(host, "recordAppletLaunchEvent") {
                    // Inside the block the receiver is the FinAppAidlServer, so these calls
                    // resolve against it rather than against this class.
                    recordAppletLaunchEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.timestamp,
                        event.from
                    )
                }
            }
            is AppletShowEvent -> {
                // Only the common fields, timestamp and from are sent. The empty payload is never
                // read.
                callHost(host, "recordAppletShowEvent") {
                    recordAppletShowEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.timestamp,
                        event.from
                    )
                }
            }
            is AppletHideEvent -> {
                callHost(host, "recordAppletHideEvent") {
                    // duration comes before path here, the reverse of the AppletHideEventPayload
                    // constructor.
                    recordAppletHideEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.timestamp,
                        event.payload.duration,
                        event.payload.path,
                        event.from
                    )
                }
            }
            is AppletStartEvent -> {
                // open_type carries the startType that was given to recordAppletStart.
                callHost(host, "recordAppletStartEvent") {
                    // Here load_time comes before event_desc, the reverse of the (desc, time, ...)
                    // order used to build the payload in recordAppletStart. Both calls are
                    // positional.
                    recordAppletStartEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.payload.load_time,
                        event.payload.event_desc,
                        event.timestamp,
                        event.payload.open_type,
                        event.payload.path,
                        event.from
                    )
                }
            }
            is AppletStartFailEvent -> {
                callHost(host, "recordAppletStartFailEvent") {
                    // Only event_desc comes from the payload. Everything before it is the common
                    // set of fields shared by all branches.
                    recordAppletStartFailEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.payload.event_desc,
                        event.timestamp,
                        event.from
                    )
                }
            }
            is AppletCloseEvent -> {
                callHost(host, "recordAppletCloseEvent") {
                    // open_time comes before close_time, matching the payload constructor rather
                    // than the parameter order of recordAppletClose.
                    recordAppletCloseEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.timestamp,
                        event.payload.open_time,
                        event.payload.close_time,
                        event.payload.path,
                        event.from
                    )
                }
            }
            is AppletShareEvent -> {
                callHost(host, "recordAppletShareEvent") {
                    // No payload fields are read, so the empty EventPayload built in
                    // recordAppletShare is never inspected.
                    recordAppletShareEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.timestamp,
                        event.from
                    )
                }
            }
            is ElementClickEvent -> {
                callHost(host, "recordElementClickEvent") {
                    // This call has the same argument list as the show, launch and share calls:
                    // the common fields, then timestamp and from.
                    recordElementClickEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.timestamp,
                        event.from
                    )
                }
            }
            is PageShowEvent -> {
                callHost(host, "recordPageShowEvent") {
                    // page_id and path come before timestamp, as in the other page calls. No
                    // duration is sent for a page show.
                    recordPageShowEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.payload.page_id,
                        event.payload.path,
                        event.timestamp,
                        event.from)
                }
            }
            is PageHideEvent -> {
                callHost(host, "recordPageHideEvent") {
                    // duration goes after timestamp here, whereas recordAppletHideEvent sends it
                    // before path.
                    recordPageHideEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.payload.page_id,
                        event.payload.path,
                        event.timestamp,
                        event.payload.duration,
                        event.from
                    )
                }
            }
            is PageLoadEvent -> {
                // The argument order is the same as recordPageHideEvent: page_id, path, timestamp,
                // then the time value.
                callHost(host, "recordPageLoadEvent") {
                    // The load_time read here holds the duration given to recordPageLoad.
                    recordPageLoadEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.payload.page_id,
                        event.payload.path,
                        event.timestamp,
                        event.payload.load_time,
                        event.from)
                }
            }
            is AccessExceptionEvent -> {
                callHost(host, "recordAccessExceptionEvent") {
                    // url then event_desc, matching the order of the payload built in
                    // recordAccessException.
                    recordAccessExceptionEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.payload.url,
                        event.payload.event_desc,
                        event.timestamp,
                        event.from
                    )
                }
            }
            is ApmMonitorEvent -> {
                callHost(host, "recordApmMonitorEvent") {
                    // event_type and event_name are read from the event itself, not from its
                    // payload. The JsonObject payload is sent as its JSON text via toString.
                    recordApmMonitorEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.event_type,
                        event.event_name,
                        event.timestamp,
                        event.payload.toString(),
                        event.from
                    )
                }
            }
            is AppletCustomEvent -> {
                // The name differs from the event class: AppletCustomEvent maps to
                // recordCustomDataEvent. custom_data is sent as JSON text as the next-to-last
                // argument.
                callHost(host, "recordCustomDataEvent") {
                    recordCustomDataEvent(event.applet_id,
                        event.applet_ver,
                        event.applet_sequence?.toString(),
                        event.is_gray?.toString(),
                        event.basic_pack_version,
                        event.organ_id,
                        event.api_url,
                        event.timestamp,
                        event.custom_data.toString(), event.from
                    )
                }
            }
        }
    }

    // Failures of the remote call are only logged, never propagated to the caller.
    private fun callHost(host: Host, methodName: String, block: FinAppAidlServer.() -> Unit) {
        // The lambda's parameter is the FinAppAidlServer that the block runs against. All
        // branches of dispatchEvent go through this one path.
        host.invokeAidlServerApi(methodName) {
            // Only Exception is caught, so an Error thrown by the remote call still propagates out
            // of the block.
            try {
                block.invoke(it)
            } catch (e: Exception) {
                // Printing is the only handling here. dispatchEvent, and the lambda given to
                // recordWithRetry, therefore return normally even when the remote call fails.
                e.printStackTrace()
            }
            // The block's result is always null, so nothing from the remote method is passed back
            // to dispatchEvent.
            null
        }
    }

}
