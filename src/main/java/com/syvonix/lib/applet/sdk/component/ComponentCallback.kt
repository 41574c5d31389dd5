package com.syvonix.lib.applet.sdk.component

/** What the host app hands with an applet it shows as a component; its host keeps it. */
interface ComponentCallback
