package com.syvonix.lib.applet.lifecycle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

/** The activity's own lifecycle, for observers of a window it shows. */
fun FragmentActivity.getLifecycleRegistry(): Lifecycle = lifecycle
