package com.syvonix.lib.applet.orientation

import com.syvonix.lib.applet.orientation.car.CarObserver
import com.syvonix.lib.applet.orientation.phone.PhoneObserver
import com.syvonix.lib.applet.orientation.tablet.TabletObserver
import com.syvonix.lib.applet.orientation.television.TelevisionObserver
import com.syvonix.lib.applet.lifecycle.LifecycleObserver
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.ext.isCar
import com.syvonix.lib.applet.modules.ext.isTablet
import com.syvonix.lib.applet.modules.ext.isTelevision
import java.util.WeakHashMap

object ObserverRegistry {

    /**
     * Keys are weakly held, as in any WeakHashMap. Each new entry also gets a
     * RegistryCleanupObserver on the activity's lifecycle.
     */
    private val observers: WeakHashMap<BaseActivity, OrientationObserver> = WeakHashMap()

    fun attach(activity: BaseActivity) {
        val isFinAppHomeActivity = activity is FinAppHomeActivity
        if (!isFinAppHomeActivity) {
            return
        }
        val observer = if (isFinAppHomeActivity) {
            obtain((activity as FinAppHomeActivity).getAppHost())
        } else {
            getOrCreate(activity) {
                ResizeableLayoutObserver(activity)
            }
        }
        // register() runs on every attach, including when the observer was already cached.
        observer.register()
    }

    fun obtain(host: AppHost): OrientationObserver {
        val activity = host.getActivity()
        return getOrCreate(activity) {
            // The first match wins: television, then car, then tablet, with phone as the fallback.
            // The chosen type stays fixed once cached.
            when {
                activity.isTelevision() -> TelevisionObserver(host)
                activity.isCar() -> CarObserver(host)
                activity.isTablet() -> TabletObserver(host)
                else -> PhoneObserver(host)
            }
        }
    }

    // One observer per activity, created on first request.
    private fun getOrCreate(activity: BaseActivity, factory: () -> OrientationObserver): OrientationObserver {
        var observer = observers[activity]
        if (observer == null) {
            observer = factory()
            observers[activity] = observer
            // Added only when a new entry is created, so once per cached activity.
            activity.lifecycleRegistry.addObserver(RegistryCleanupObserver(activity))
        }
        return observer
    }

    /** Drops the activity's observer once the activity is destroyed. */
    private class RegistryCleanupObserver(private val activity: BaseActivity) : LifecycleObserver {
        override fun onDestroy() {
            observers.remove(activity)
        }
    }
}
