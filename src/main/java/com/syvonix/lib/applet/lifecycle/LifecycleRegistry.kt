package com.syvonix.lib.applet.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

/** The observers of one screen's lifecycle, told of each event in the order they were added. */
class LifecycleRegistry {

    private val observers = CopyOnWriteArrayList<LifecycleObserver>()

    fun addObserver(observer: LifecycleObserver) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun onCreate() = observers.forEach { it.onCreate() }

    fun onStart() = observers.forEach { it.onStart() }

    fun onResume() = observers.forEach { it.onResume() }

    fun onPause() = observers.forEach { it.onPause() }

    fun onStop() = observers.forEach { it.onStop() }

    fun onDestroy() = observers.forEach { it.onDestroy() }
}
