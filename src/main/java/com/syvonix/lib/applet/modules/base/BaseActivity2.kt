package com.syvonix.lib.applet.modules.base

/** The base of the SDK's own screens (feedback, scope notices, barcode capture). */
open class BaseActivity2 : BaseActivity()
