package com.syvonix.lib.applet.lifecycle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleRegistry

/** The activity's own (AndroidX) lifecycle, for observers of its events. */
fun FragmentActivity.getLifecycleRegistry(): LifecycleRegistry = lifecycle as LifecycleRegistry
