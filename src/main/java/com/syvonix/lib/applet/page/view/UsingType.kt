package com.syvonix.lib.applet.page.view

/** What the applet is using that the capsule shows while it lasts. */
enum class UsingType { LOCATION, RECORD }
