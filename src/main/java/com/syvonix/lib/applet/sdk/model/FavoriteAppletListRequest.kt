/*
 * Paging request for favorite applets. Pages start at 1, with 20 items per page by default.
 */
package com.syvonix.lib.applet.sdk.model

data class FavoriteAppletListRequest(
    var apiServer: String,
    /** 页码 */
    val pageNo: Int = 1,
    /** 页面大小 */
    val pageSize: Int = 20
)
