/*
 * Base observer bound to one BaseActivity. register subscribes it both to the activity's lifecycle
 * registry and to its callbacks for orientation and size changes, and every hook here is an empty
 * default for subclasses. It also exposes the activity's orientation and whether the activity is a
 * FinAppHomeActivity whose host config is in float mode.
 */
package com.syvonix.lib.applet.orientation

import com.syvonix.lib.applet.lifecycle.LifecycleObserver
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.base.BaseActivity

open class OrientationObserver(private val activity: BaseActivity) : BaseActivity.Callback,
    LifecycleObserver {

    fun getOrientation(): Int = activity.getOrientation()

    fun getActivity(): BaseActivity = activity

    open fun register() {
        activity.lifecycleRegistry.addObserver(this)
        activity.addCallback(this)
    }

    fun isFloatMode2(): Boolean {
        return activity is FinAppHomeActivity && activity.getAppHost().finAppConfig.isFloatMode()
    }

    override fun onCreate() {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onOrientationChanged(orientation: Int) {
    }

    override fun onSizeChanged(width: Int, height: Int) {
    }

}
