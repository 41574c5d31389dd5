package com.syvonix.lib.applet.modules.applet_scope.adapter

import com.syvonix.lib.applet.modules.applet_scope.callback.AppletNoticeAuthTypeCheckCallback
import com.syvonix.lib.applet.rest.model.TemplateChannelAuthInfo

/** The notice-management screen's channels of one applet's template; a change goes to [callback]. */
internal class AppletNoticeAuthRVAdapter(
    appId: String,
    items: List<TemplateChannelAuthInfo>,
    callback: AppletNoticeAuthTypeCheckCallback
) : AppletNoticeChannelRVAdapter(items, { bean, _ -> callback.onCheckChanged(bean) })
