// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf): traces are timed and logged, not sent.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    fun newTrace(traceName: String) = Trace(traceName, 0)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance() = instance
    }
}
