package com.syvonix.lib.applet.modules.common

import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.report.EventRecorder
import com.syvonix.lib.applet.report.EventUploader
import com.syvonix.lib.applet.report.ReportApi
import com.syvonix.lib.applet.report.ReportDispatcher

/** The host app's recorder: it sends the events to their store servers and keeps those whose report fails. */
internal val hostEventRecorder: EventRecorder by lazy { EventRecorder().apply { addCallback(EventUploader(this)) } }

private val reportDispatcher by lazy { ReportDispatcher() }

/** An applet's events go through its host to the host app's recorder; the host app records its own. */
internal fun getEventRecorder(): ReportApi = if (FinAppEnv.isAppletProcess) reportDispatcher else hostEventRecorder
