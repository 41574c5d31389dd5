package com.syvonix.lib.applet.client

import com.syvonix.lib.applet.interfaces.IApi

/** The APIs the host app adds to its applets, by the name an applet calls. */
class ExtensionApiManager {

    val registeredApis: MutableMap<String, IApi> = LinkedHashMap()
}
