package com.syvonix.lib.applet.modules.store

import com.syvonix.lib.applet.modules.base.BaseActivity2

/**
 * Tells what type an applet is, or the error that kept it from opening (EXTRA_APP_ID). Only its type is here: ThemeModeUtil and
 * OrientationUtil give it the configured night mode and orientation, and nothing in the tree starts it yet.
 */
class FinAppletTypeInfoActivity : BaseActivity2()
