package com.syvonix.lib.applet.lifecycle

/** Told of the lifecycle of the screen it observes; each event it does not need stays empty. */
interface LifecycleObserver {

    fun onCreate() {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}
}
