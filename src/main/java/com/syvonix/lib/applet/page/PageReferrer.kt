package com.syvonix.lib.applet.page

import com.syvonix.lib.applet.modules.report.model.PageEventInfo

/** The page a page was opened from: its path and its page info. */
class PageReferrer {
    var path: String? = null
    var pageInfo: PageEventInfo? = null
}
