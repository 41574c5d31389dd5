/*
 * Declares how applet events are recorded and how the kept ones are read back for sending. Every
 * record method takes the same leading fields: applet id, version, sequence, gray flag, framework
 * version, organ id and api url. The event's own fields follow, then timestamp and from. A
 * ReportBehavior closes each call and defaults to DEFAULT. getReportEvents and saveReportEvents
 * serve the uploader: it reads a batch kept for one server, then hands the batch back once it has
 * been sent. addCallback registers the parts that take part in sending.
 */
package com.syvonix.lib.applet.report

import com.syvonix.lib.applet.db.entity.ReportEvent

/**
 * Records an applet's events. Each carries the applet's id, version, sequence, gray flag, framework version
 * and organ id, the store server it is reported to and where the applet was opened from.
 */
interface ReportApi {

    /** Takes part in sending what is recorded. */
    interface ReportCallback

    /**
     * Chosen per call; it decides whether the applet's host fills in the applet info or the fields
     * are recorded as given.
     */
    enum class ReportBehavior {
        /** Through the applet's host, which fills in the applet's info; dropped without one. */
        DEFAULT,
        /** Recorded as it is. */
        DIRECT,
        /** Through the applet's host while the applet runs, else as it is. */
        APPLET_RUNNING_DEFAULT_OR_DIRECT
    }

    /** Up to [count] events kept for [apiServer] after their report failed. */
    fun getReportEvents(apiServer: String, count: Int): List<ReportEvent>?

    /** The kept [events] have been sent and are dropped. */
    fun saveReportEvents(apiServer: String, events: List<ReportEvent>)

    /**
     * The bound limits callbacks to ReportCallback types.
     */
    fun <T : ReportCallback> addCallback(callback: T)

    /**
     * The nullable applet fields may be left unknown. The uploader skips events whose api url is
     * empty.
     */
    fun recordAppletLaunch(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                           organId: String?, apiUrl: String, timestamp: Long, from: Int,
                           behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * The same fields as a launch; only the event kind differs.
     */
    fun recordAppletShow(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                         organId: String?, apiUrl: String, timestamp: Long, from: Int,
                         behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Besides the common fields, it carries a time and description, the start type and the path
     * the applet opened at.
     */
    fun recordAppletStart(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                          organId: String?, apiUrl: String, time: Long, desc: String, timestamp: Long, startType: String,
                          path: String, from: Int, behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Carries a duration and the path shown when the applet was hidden.
     */
    fun recordAppletHide(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                         organId: String?, apiUrl: String, timestamp: Long, duration: Long, path: String, from: Int,
                         behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Carries the open and close times alongside the event timestamp, and the path.
     */
    fun recordAppletClose(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                          organId: String?, apiUrl: String, timestamp: Long, closeTime: Long, openTime: Long, path: String,
                          from: Int, behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Names the page by both its id and its path.
     */
    fun recordPageShow(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                       organId: String?, apiUrl: String, pageId: String, pagePath: String, timestamp: Long, from: Int,
                       behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Like recordPageShow, plus the duration.
     */
    fun recordPageHide(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                       organId: String?, apiUrl: String, pageId: String, pagePath: String, timestamp: Long, duration: Long,
                       from: Int, behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Takes the same fields as recordPageHide.
     */
    fun recordPageLoad(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                       organId: String?, apiUrl: String, pageId: String, pagePath: String, timestamp: Long, duration: Long,
                       from: Int, behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /** [payload] is a JSON object. */
    fun recordApmMonitor(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                         organId: String?, apiUrl: String, eventType: String, eventName: String, timestamp: Long,
                         payload: String, from: Int, behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * The description holds the error's text.
     */
    fun recordAppletError(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                          organId: String?, apiUrl: String, desc: String, timestamp: Long, from: Int,
                          behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /** [customData] is a JSON object. */
    fun recordCustomEvent(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                          organId: String?, apiUrl: String, timestamp: Long, customData: String, from: Int,
                          behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Takes the same fields as recordAppletError, kept apart as its own event kind.
     */
    fun recordAppletStartFail(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                              organId: String?, apiUrl: String, desc: String, timestamp: Long, from: Int,
                              behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Carries the url whose access failed and a description.
     */
    fun recordAccessException(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                              organId: String?, apiUrl: String, url: String, desc: String, timestamp: Long, from: Int,
                              behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Takes only the common fields and timestamp.
     */
    fun recordElementClick(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                           organId: String?, apiUrl: String, timestamp: Long, from: Int,
                           behavior: ReportBehavior = ReportBehavior.DEFAULT)

    /**
     * Takes only the common fields and timestamp.
     */
    fun recordAppletShare(appletId: String, appletVer: String?, sequence: Int?, isGray: Boolean?, basicPackVersion: String?,
                          organId: String?, apiUrl: String, timestamp: Long, from: Int,
                          behavior: ReportBehavior = ReportBehavior.DEFAULT)
}
