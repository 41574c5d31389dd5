package com.syvonix.lib.applet.page.view.refreshlayout

/** The view a [FinRefreshLayout] shows above its content as it is pulled down, told each step. */
interface RefreshHeader {

    /** A pull begins. */
    fun onPrepare(refreshLayout: FinRefreshLayout)

    /** The content is [offset] pixels down, [percent] of the header's height. */
    fun onScroll(refreshLayout: FinRefreshLayout, offset: Int, percent: Float, refreshing: Boolean)

    fun onRefresh(refreshLayout: FinRefreshLayout)

    fun onComplete(refreshLayout: FinRefreshLayout, success: Boolean)

    /** The header is closed again. */
    fun onReset(refreshLayout: FinRefreshLayout)

    /** How far the content must be pulled to refresh, and where it rests while refreshing. */
    fun getHeaderHeight(): Int

    /** How long the header stays open once the refresh completes, in ms. */
    fun getCloseDelay(): Long

    fun getMaxDragHeight(): Int

    /** How long a refresh started by code takes to open the header, in ms. */
    fun getPullDuration(): Long
}
