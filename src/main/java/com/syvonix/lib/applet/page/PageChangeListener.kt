/*
 * Uses layout changes to notice when the host's current page changes, and reports each switch as a
 * hide of the old page followed by a show of the new one. Each layout pass compares currentPage
 * with the page manager's current page. On a switch, the old page takes the new page's open type
 * as its close type and becomes the new page's referrer. Both pages and the event recorder are
 * told of the hide and the show.
 */
package com.syvonix.lib.applet.page

import android.view.View
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.getEventRecorder
import com.syvonix.lib.applet.modules.ext.getPathWithoutQuery
import com.syvonix.lib.applet.modules.ext.removeHtmlSuffix
import com.syvonix.lib.applet.modules.log.FLog

internal class PageChangeListener(private val host: Host) : View.OnLayoutChangeListener {

    companion object {
        private const val TAG = "OnPageChangeListener"
    }

    /**
     * This is the last page reported shown, and it is null until a pass first finds a page, so the
     * first page gets a show but no hide.
     */
    private var currentPage: PageCore? = null

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val pageCore = host.getPageManager()?.getCurrentPage()?.pageCore
        if (pageCore == null) {
            FLog.d(TAG, "onLayoutChange pageCore is null")
            return
        }

        FLog.d(TAG, "onLayoutChange pageCore pageId : ${pageCore.pageWebView.getViewId()} & pagePath : ${pageCore.path}")
        // Layout passes that keep the same page stop here, so show and hide are reported only once
        // per switch.
        if (isSamePage(currentPage, pageCore)) {
            FLog.d(TAG, "onLayoutChange isSamePage")
            return
        }

        // The referrer stays empty for the first page; otherwise it carries the previous page's
        // info and path.
        val pageReferrer = PageReferrer()
        if (currentPage != null) {
            currentPage?.closeType = pageCore.openType
            pageReferrer.pageInfo = currentPage!!.page.getPageInfo(currentPage!!.path)
            pageReferrer.path = currentPage!!.path
            reportPageHide(currentPage!!)
        }

        currentPage = pageCore
        currentPage!!.page?.let { it.referrer = pageReferrer }

        // 当前页面改变
        reportPageShow(currentPage!!)
    }

    private fun isSamePage(oldPage: PageCore?, newPage: PageCore?): Boolean {
        return if (oldPage == null && newPage == null) {
            false
        } else if (oldPage == null) {
            false
        } else if (newPage == null) {
            false
        } else {
            // Pages match only when both the path and the web view id are equal, so the same path
            // in a new web view counts as a switch. A null on either side never matches.
            oldPage.path == newPage.path && oldPage.pageWebView.getViewId() == newPage.pageWebView.getViewId()
        }
    }

    private fun reportPageShow(pageCore: PageCore) {
        val pageId = pageCore.pageWebView.getViewId()
        val pagePath = pageCore.path
        FLog.d(TAG, "onPageShow pageId : $pageId & pagePath : $pagePath")
        pageCore.onPageShow()

        val finAppInfo = host.finAppInfo
        // The recorder gets the path without its .html suffix or query string, and an empty app id
        // when appId is null.
        getEventRecorder().recordPageShow(
            finAppInfo.appId ?: "",
            finAppInfo.appVersion,
            finAppInfo.sequence,
            finAppInfo.isGrayVersion,
            finAppInfo.frameworkVersion,
            finAppInfo.groupId,
            host.storeConfig().apiServer,
            pageId.toString(),
            pagePath.removeHtmlSuffix().getPathWithoutQuery(),
            System.currentTimeMillis(),
            finAppInfo.from
        )
    }

    private fun reportPageHide(pageCore: PageCore) {
        val pageId = pageCore.pageWebView.getViewId()
        val pagePath = pageCore.path
        FLog.d(TAG, "onPageHide pageId : $pageId & pagePath : $pagePath")
        pageCore.onPageHide()
        val finAppInfo = host.finAppInfo
        // This is the milliseconds between the page's startShowTimestamp and this hide.
        val duration = System.currentTimeMillis() - pageCore.startShowTimestamp
        getEventRecorder().recordPageHide(
            finAppInfo.appId ?: "",
            finAppInfo.appVersion,
            finAppInfo.sequence,
            finAppInfo.isGrayVersion,
            finAppInfo.frameworkVersion,
            finAppInfo.groupId,
            host.storeConfig().apiServer,
            pageId.toString(),
            pagePath.removeHtmlSuffix().getPathWithoutQuery(),
            System.currentTimeMillis(),
            duration,
            finAppInfo.from
        )
    }

}
