/*
 * Viewless fragment, added to a FragmentActivity under a fixed tag, that forwards the activity's
 * configuration changes to registered listeners. getOrCreate reuses the tagged fragment or adds a
 * new one, so every caller for one activity shares one instance. Callers add listeners, and
 * onConfigurationChanged passes each new Configuration to them through CallbackUtils.forEach until
 * onDestroy clears them. The fragment also holds a New Relic trace field.
 */
package com.syvonix.lib.applet.orientation

import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.modules.ext.CallbackUtils
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import java.util.HashMap
import java.util.LinkedList

@Instrumented
class ConfigurationHookFragment : Fragment(), TraceFieldInterface {

    override fun _nr_setTrace(nr: Trace) {
        try {
            _nr_trace = nr
        } catch (ex: Exception) {
            //Failed to set the trace
        }
    }
    @JvmField
    var _nr_trace: Trace? = null


    companion object {

        fun getOrCreate(activity: FragmentActivity): ConfigurationHookFragment {
            val fm = activity.supportFragmentManager
            // Check to see if we have retained the worker fragment.
            var fragment: ConfigurationHookFragment? =
                    fm.findFragmentByTag("com.syvonix.lib.applet.TAG_HOOKER") as? ConfigurationHookFragment
            if (fragment == null) {
                fragment = ConfigurationHookFragment()
                // commitNowAllowingStateLoss runs the transaction synchronously, so a getOrCreate
                // call right after this one finds the fragment by tag instead of adding a second
                // one; it also goes ahead after the activity's state has been saved.
                fm.beginTransaction().add(fragment, "com.syvonix.lib.applet.TAG_HOOKER").commitNowAllowingStateLoss()
            }

            return fragment
        }
    }

    private val listeners = LinkedList<ConfigurationListener>()
    private var cache: HashMap<*, *>? = null

    interface ConfigurationListener {
        fun onConfigurationChanged(newConfig: Configuration)
    }

    /**
     * provide a method to clear cache if necessary.
     */
    fun clearCache() {
        cache?.clear()
    }

    fun removeListener(callback: ConfigurationListener) {
        listeners.remove(callback)
    }

    fun addListener(callback: ConfigurationListener) {
        // A listener already present is not added again, so it is notified once per configuration
        // change.
        if (listeners.contains(callback)) {
            return
        }
        listeners.add(callback)
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        CallbackUtils.forEach(listeners) { it.onConfigurationChanged(newConfig) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners do not outlive this fragment; a fragment recreated later starts with an empty
        // list.
        listeners.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
