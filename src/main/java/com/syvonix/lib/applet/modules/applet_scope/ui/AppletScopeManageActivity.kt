package com.syvonix.lib.applet.modules.applet_scope.ui

import com.syvonix.lib.applet.modules.base.BaseActivity2

/**
 * The scope management of all applets ("config"). Only its type is here: ThemeModeUtil and
 * OrientationUtil give it the configured night mode and orientation, and nothing in the tree starts it yet.
 */
class AppletScopeManageActivity : BaseActivity2()
