package com.syvonix.lib.applet.modules.report.model

/** The page an event happened on: its path and its page (web view) id. */
data class PageEventInfo(val path: String, val pageId: String)
