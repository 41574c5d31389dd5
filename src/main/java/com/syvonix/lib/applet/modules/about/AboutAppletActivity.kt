package com.syvonix.lib.applet.modules.about

import com.syvonix.lib.applet.modules.base.BaseActivity2

/**
 * The applet's about screen (EXTRA_APP_ID). Only its type is here: ThemeModeUtil and
 * OrientationUtil give it the configured night mode and orientation, and nothing in the tree starts it yet.
 */
class AboutAppletActivity : BaseActivity2()
