/*
 * Traces each fragment built on this class from start to stop, and pauses the trace while the
 * fragment is hidden. The init block registers a TracerObserver, and its TracerCallback shares the
 * same Ref.ObjectRef, so both act on one TraceSession. On ON_START the observer creates and starts
 * a session and subscribes the callback as a visibility listener. On ON_STOP it stops and drops
 * the session and unsubscribes the callback. In between, onHiddenChanged passes hide and show
 * events to the callback, which stops or restarts that session.
 */
package com.norlaria.nanamarket

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import tracing.TraceSession
import visibility.VisibilityListener

open class CoreFragment : Fragment() {

    private val visibilityListeners = mutableListOf<VisibilityListener>()

    init {
        // Each screen built on this class is traced under its class name.
        val session = Ref.ObjectRef<TraceSession?>()
        val name = javaClass.simpleName
        lifecycle.addObserver(TracerObserver(session, this, name, TracerCallback(session, this, name)))
    }

    fun addVisibilityListener(listener: VisibilityListener) {
        // A listener added twice is called twice, and each removal takes out only one occurrence.
        visibilityListeners += listener
    }

    fun removeVisibilityListener(listener: VisibilityListener) {
        visibilityListeners -= listener
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Iterates over a copy, so a listener may add or remove listeners during the call.
        visibilityListeners.toList().forEach { it.onHiddenChanged(hidden) }
    }

    // Runs a trace session between start and stop and follows the fragment's visibility meanwhile.
    private class TracerObserver(
        val session: Ref.ObjectRef<TraceSession?>,
        val fragment: CoreFragment,
        val name: String,
        val visibilityCallback: TracerCallback,
    ) : LifecycleEventObserver {

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_START -> {
                    session.element = TraceSession(fragment.lifecycleScope, name)
                    session.element?.start(fragment.requireActivity())
                    fragment.addVisibilityListener(visibilityCallback)
                }
                Lifecycle.Event.ON_STOP -> {
                    session.element?.stop()
                    session.element = null
                    fragment.removeVisibilityListener(visibilityCallback)

                }
                Lifecycle.Event.ON_DESTROY -> {
                    fragment.lifecycle.removeObserver(this)
                }
                else -> {}
            }
        }
    }

    // Stops the trace while the fragment is hidden and starts it again once shown.
    private class TracerCallback(
        val session: Ref.ObjectRef<TraceSession?>,
        val fragment: CoreFragment,
        private val name: String
    ) : VisibilityListener {

        override fun onHiddenChanged(hidden: Boolean) {
            if (!hidden) {
                if (session.element == null)
                    session.element = TraceSession(fragment.lifecycleScope, name)
                // When a session already exists, start is called on it again after the stop made
                // when the fragment was hidden.
                session.element?.start(fragment.requireActivity())
            } else {
                session.element?.stop()
            }
        }

    }
}
