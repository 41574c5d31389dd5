package tracing

import android.app.Activity
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A screen's performance trace while it is shown: started on the activity showing it, stopped when
 * it is hidden or its scope ends; a start after a stop times the screen again.
 */
class TraceSession(scope: CoroutineScope, private val name: String) {
    private var trace: Trace? = null

    init {
        scope.coroutineContext[Job]?.invokeOnCompletion { stop() }
    }

    fun start(activity: Activity) {
        if (trace != null) return
        trace = FirebasePerformance.getInstance().newTrace("$name (${activity.javaClass.simpleName})").also { it.start() }
    }

    fun stop() {
        trace?.stop()
        trace = null
    }
}
