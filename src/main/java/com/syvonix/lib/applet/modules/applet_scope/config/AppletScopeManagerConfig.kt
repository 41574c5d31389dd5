package com.syvonix.lib.applet.modules.applet_scope.config

/** What the scope management screen is opened with (its "config" extra, as JSON). */
class AppletScopeManagerConfig
