package com.syvonix.lib.applet.page.view.moremenu

/** An item the host app adds to an applet's more menu: its id (told back when tapped) and title. */
class MoreMenuItem(val id: String, val title: String)
