package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.modules.base.BaseActivity

/** The home of a running applet (helper sdk-home writes it in full; this is what ThemeModeUtil needs until then). */
class FinAppHomeActivity : BaseActivity()
