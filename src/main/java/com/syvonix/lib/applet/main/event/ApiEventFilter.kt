package com.syvonix.lib.applet.main.event

/** Decides, each time the host is signalled, whether an [ApiEvent] runs or waits on. */
interface ApiEventFilter {

    enum class FilterResult { WAIT_FOR_SIGNAL, HANDLE_NEXT_EVENT }

    fun filter(finAppletApiEvent: ApiEvent): FilterResult
}
