package com.syvonix.lib.applet.lifecycle

/** A lifecycle observer to extend with just the events it needs. */
open class LifecycleObserverAdapter : LifecycleObserver
