package com.syvonix.lib.applet.widget

import android.content.Context
import android.widget.FrameLayout

/** Holds native views on a page, above its web view. */
open class NativeViewContainer(context: Context) : FrameLayout(context)
