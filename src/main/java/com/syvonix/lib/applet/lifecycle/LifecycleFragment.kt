/*
 * Passes each of the fragment's lifecycle callbacks to its registry's observers, after the super
 * call, so observers follow the lifecycle of the activity the fragment is added to.
 */
package com.syvonix.lib.applet.lifecycle

import android.os.Bundle
import androidx.fragment.app.Fragment

/** A fragment without a view that hands its activity's lifecycle to the registry's observers. */
class LifecycleFragment : Fragment() {

    /**
     * Callers add their observers here; the fragment itself only dispatches events to them.
     */
    val lifecycleRegistry = LifecycleRegistry()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.onCreate()
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.onStart()
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.onResume()
    }

    override fun onPause() {
        super.onPause()
        lifecycleRegistry.onPause()
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.onDestroy()
    }
}
