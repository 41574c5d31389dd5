package com.syvonix.lib.applet.modules.applet_scope.callback

import com.syvonix.lib.applet.rest.model.TemplateInfo

/** Gets every template the subscribe dialog was given, each with the user's answer. */
interface AppletSubscribeDialogCallback {
    fun onComplete(templates: List<TemplateInfo>)
}
