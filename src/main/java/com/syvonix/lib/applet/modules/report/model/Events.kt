/*
 * Models the events an applet reports to the store server. Each subclass of Event fixes its
 * event_type string and the payload type it carries, and the property names double as the JSON
 * field names Gson writes, which is why they keep their underscores. toReportEvent turns any event
 * into a ReportEvent with a fresh random id, the event's JSON and the api_url it goes to. Every
 * payload class extends EventPayload, so net_name is written beside each payload's own fields.
 */
package com.syvonix.lib.applet.modules.report.model

import com.google.gson.JsonObject
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.common.gSon
import java.util.UUID

/**
 * An applet's event as the report server takes it (the field names are its): the applet, its version, sequence,
 * gray flag, framework version and organ, the store server reported to, where the applet was opened from, and
 * what happened in [payload].
 */
abstract class Event<Payload>(
    val event_type: String,
    val timestamp: Long,
    val applet_id: String,
    var applet_ver: String?,
    var applet_sequence: Int?,
    is_gray: Boolean?,
    var basic_pack_version: String?,
    var organ_id: String?,
    val api_url: String,
    val payload: Payload,
    val from: Int
) {
    /**
     * Starts with the constructor's value; outside code can change it only through set_gray.
     */
    var is_gray: Boolean? = is_gray
        private set

    /** The host app's user, as a token. */
    var userId: String? = null

    fun set_gray(gray: Boolean) {
        is_gray = gray
    }
}

/** The event as it is sent, or kept until it can be. */
fun Event<*>.toReportEvent() = ReportEvent(UUID.randomUUID().toString(), gSon.toJson(this), api_url)

/** The network the event happened on, set where it is recorded. */
open class EventPayload {
    var net_name: String? = null
}

/**
 * Used only by AppletStartEvent: it records how the applet was opened (open_type) and on which
 * path, with its load_time.
 */
class AppletStartEventPayload(val event_desc: String, val load_time: Long, val open_type: String, val path: String) : EventPayload()

/**
 * Holds nothing but the description of why the start failed.
 */
class AppletStartFailEventPayload(val event_desc: String) : EventPayload()

/**
 * Pairs the path with the duration the recorder measured for the hide.
 */
class AppletHideEventPayload(val path: String, val duration: Long) : EventPayload()

/**
 * Keeps both open_time and close_time instead of a duration, so the receiver gets the raw
 * timestamps.
 */
class AppletCloseEventPayload(val open_time: Long, val close_time: Long, val path: String) : EventPayload()

/**
 * page_id and path are the same two values PageEventInfo carries, and the two page payloads after
 * this one reuse them.
 */
class PageShowEventPayload(val page_id: String, val path: String) : EventPayload()

class PageHideEventPayload(val page_id: String, val duration: Long, val path: String) : EventPayload()

class PageLoadEventPayload(val page_id: String, val load_time: Long, val path: String) : EventPayload()

/**
 * Holds the url that was accessed and a description of the exception.
 */
class AccessExceptionEventPayload(val url: String, val event_desc: String) : EventPayload()

/**
 * Launch, show, share and click events are typed with the plain EventPayload. Their payload
 * therefore carries only net_name unless an instance of a subclass is passed in, and each class
 * only supplies its type string.
 */
class AppletLaunchEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                        organId: String?, apiUrl: String, payload: EventPayload, from: Int) :
    Event<EventPayload>("applet_launch", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

class AppletShowEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                      organId: String?, apiUrl: String, payload: EventPayload, from: Int) :
    Event<EventPayload>("applet_show", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

/**
 * From here the payload type is specific, so the compiler rejects, for example, an AppletHideEvent
 * built with a page payload.
 */
class AppletHideEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                      organId: String?, apiUrl: String, payload: AppletHideEventPayload, from: Int) :
    Event<AppletHideEventPayload>("applet_hide", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

class AppletStartEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                       organId: String?, apiUrl: String, payload: AppletStartEventPayload, from: Int) :
    Event<AppletStartEventPayload>("applet_start", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

/**
 * A start failure is reported under its own type, applet_start_fail, with a description-only
 * payload, apart from applet_start.
 */
class AppletStartFailEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                           organId: String?, apiUrl: String, payload: AppletStartFailEventPayload, from: Int) :
    Event<AppletStartFailEventPayload>("applet_start_fail", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

class AppletCloseEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                       organId: String?, apiUrl: String, payload: AppletCloseEventPayload, from: Int) :
    Event<AppletCloseEventPayload>("applet_close", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

class AppletShareEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                       organId: String?, apiUrl: String, payload: EventPayload, from: Int) :
    Event<EventPayload>("applet_share", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

class ElementClickEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                        organId: String?, apiUrl: String, payload: EventPayload, from: Int) :
    Event<EventPayload>("element_click", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

/**
 * The three page events each take their own payload class, even though all three share page_id and
 * path.
 */
class PageShowEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                    organId: String?, apiUrl: String, payload: PageShowEventPayload, from: Int) :
    Event<PageShowEventPayload>("page_show", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

class PageHideEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                    organId: String?, apiUrl: String, payload: PageHideEventPayload, from: Int) :
    Event<PageHideEventPayload>("page_hide", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

class PageLoadEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                    organId: String?, apiUrl: String, payload: PageLoadEventPayload, from: Int) :
    Event<PageLoadEventPayload>("page_load", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

/**
 * Like every subclass here, this passes its arguments to Event unchanged and adds no state of its
 * own.
 */
class AccessExceptionEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                           organId: String?, apiUrl: String, payload: AccessExceptionEventPayload, from: Int) :
    Event<AccessExceptionEventPayload>("access_exception", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

/** A monitored event of the applet's own, such as a script error; [payload] is the applet's JSON. */
class ApmMonitorEvent(eventType: String, val event_name: String, timestamp: Long, appletId: String, appletVer: String?, sequence: Int?,
                      isGray: Boolean?, basicPackVersion: String?, organId: String?, apiUrl: String, payload: JsonObject, from: Int) :
    Event<JsonObject>(eventType, timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)

/** An event the applet reports itself, its data in [custom_data]. */
class AppletCustomEvent(timestamp: Long, appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                        organId: String?, apiUrl: String, payload: EventPayload, from: Int, val custom_data: JsonObject) :
    Event<EventPayload>("custom_event", timestamp, appletId, appletVer, sequence, isGray, basicPackVersion, organId, apiUrl, payload, from)
