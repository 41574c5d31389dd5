package com.syvonix.lib.applet.modules.webview

import com.syvonix.lib.applet.modules.base.BaseActivity2

/**
 * A web page opened from an applet (EXTRA_APP_ID, "url", "title"). Only its type is here: ThemeModeUtil and
 * OrientationUtil give it the configured night mode and orientation, and nothing in the tree starts it yet.
 */
class WebViewActivity : BaseActivity2()
