/*
 * Base for JsBridge implementations bound to a FinAppHomeActivity, with a HomeDelegate created at
 * construction.
 */
package com.syvonix.lib.applet.main.jsbridge

import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.HomeDelegate

abstract class BaseJsBridge(val activity: FinAppHomeActivity) : JsBridge {

    val homeDelegate: HomeDelegate = HomeDelegate.create(activity)

}
