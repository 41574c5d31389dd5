package com.syvonix.lib.applet.page

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApiManager
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.service.JSEngineView

@SuppressLint("ViewConstructor")
internal class PageView(
    activity: FragmentActivity,
    host: Host,
    pagePath: String,
    webApisManager: ApiManager,
    appService: JSEngineView,
    openType: String
) : BasePage(activity, host, pagePath, webApisManager, appService) {

    init {
        // Inflating into this view must come first, or the findViewById lookups below return null.
        View.inflate(context, R.layout.fin_applet_component_page, this)
        // The layout fields are bound before PageCore is built, because the next steps use
        // webLayout.
        pageLayout = findViewById(R.id.pageLayout)
        webLayout = findViewById(R.id.webLayout)
        // Children of webLayout may draw outside its bounds and padding.
        webLayout.clipChildren = false
        webLayout.clipToPadding = false
        coverLayout = findViewById(R.id.coverLayout)
        pageCore =
            PageCore(
                activity,
                host,
                appService,
                webApisManager,
                this,
                pagePath,
                openType,
                this,
                null
            )
        webLayout.addView(
            pageCore,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(pageLayout)
        setEnableGesture(false)
    }

    override fun onHide() {
        super.onHide()
        // The hide event is sent only after the base class has handled hiding.
        notifyPageEvent("hide")
    }

}
