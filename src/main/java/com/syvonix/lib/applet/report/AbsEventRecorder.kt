/*
 * Base for event recorders. It reports only for release applets whose store config is online, and
 * it holds ordinary events per applet id until the host has basic applet info. Close, start-fail
 * and access-exception events, or any later event once the info is present, first replay the held
 * events for that host and then record the current one. Every event passes through fillAppInfo
 * before it reaches the caller-supplied record function.
 */
package com.syvonix.lib.applet.report

import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.main.host.HostManager
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEvent
import com.syvonix.lib.applet.modules.report.model.AppletCloseEvent
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEvent
import com.syvonix.lib.applet.modules.report.model.Event
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

internal abstract class AbsEventRecorder : ReportApi {

    /**
     * Held events keyed by applet id. Lists are created and appended only inside
     * synchronized(this).
     */
    private val pendingRecordEvents by lazy {
        ConcurrentHashMap<String, ArrayList<Event<*>>>()
    }

    /**
     * Prefers the host of the applet's running home activity and falls back to HostManager.
     */
    fun findHost(appId: String): Host? {
        return (FinAppEnv.getAppletActivity(appId) as? FinAppHomeActivity)?.getHost()
            ?: HostManager.getHost(appId)
    }

    fun recordWithRetry(host: Host?, event: Event<*>, record: (Host, Event<*>) -> Unit) {
        host ?: return
        val finAppInfo = host.finAppInfo
        // Events for non-release or offline applets are dropped outright, not held.
        if (finAppInfo.appType != "release" || finAppInfo.finStoreConfig.isOffline()) {
            return
        }
        recordOrHold(host, event, record)
    }

    private fun recordOrHold(host: Host, event: Event<*>, record: (Host, Event<*>) -> Unit) {
        try {
            when (event) {
                is AppletCloseEvent, is AppletStartFailEvent, is AccessExceptionEvent -> {
                    flushPendingEvents(host, record)
                    record(host, fillAppInfo(event, host.finAppInfo))
                }
                else -> {
                    if (!host.finAppInfo.hasAppletBasicInfo()) {
                        synchronized(this) {
                            val pendingEvents = pendingRecordEvents[event.applet_id]
                                ?: ArrayList<Event<*>>().also {
                                    pendingRecordEvents[event.applet_id] = it
                                }
                            pendingEvents.add(event)
                        }
                    } else {
                        flushPendingEvents(host, record)
                        record(host, fillAppInfo(event, host.finAppInfo))
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from holding, filling or recording is caught and logged, so callers
            // never see a failure.
            e.printStackTrace()
            FLog.w(TAG, "record error", e)
        }
    }


    private fun flushPendingEvents(host: Host, record: (Host, Event<*>) -> Unit) {
        // Lock-free early exit when nothing is held for any applet.
        if (pendingRecordEvents.isNotEmpty()) {
            val finAppInfo = host.finAppInfo
            // Removing under the lock hands the list to one caller only, so concurrent flushes
            // cannot replay the same events twice.
            val pendingEvents = synchronized(this) {
                pendingRecordEvents.remove(host.appId)
            }
            if (pendingEvents != null) {
                pendingEvents.toList().forEach {
                    record(host, fillAppInfo(it, finAppInfo))
                }
            }
        }
    }

    /**
     * Fills only fields that are still null, so values already set on the event are kept. Version
     * and sequence are filled together, based on applet_ver alone.
     */
    private fun fillAppInfo(event: Event<*>, info: FinAppInfo): Event<*> {
        if (event.applet_ver == null) {
            event.applet_ver = info.appVersion
            event.applet_sequence = info.sequence
        }
        if (event.organ_id == null) {
            // The gray flag is set only while organ_id is unset, and that check runs before
            // organ_id itself is filled below.
            event.set_gray(info.isGrayVersion())
        }
        if (event.basic_pack_version == null) {
            event.basic_pack_version = info.frameworkVersion
        }
        if (event.organ_id == null) {
            event.organ_id = info.groupId
        }
        return event
    }


    protected companion object {
        private const val TAG = "AbsEventRecorder"
    }
}
