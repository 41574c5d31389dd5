/*
 * Wraps a Firebase Performance trace that times the store being viewed, and exposes it through the
 * PerformanceTrace start/stop pair. The trace object itself is written to the parcel.
 * createFromParcel rebuilds the wrapper around that same parceled trace.
 */
package sa.pellario.store.traceperformace

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import sa.pellario.traceperformance.PerformanceTrace

@Keep
class StoreViewedPerformanceTrace(
    private val trace: Trace = FirebasePerformance.getInstance().newTrace("Store Viewed")
) : PerformanceTrace {
    override fun start() {
        trace.start()
    }

    override fun stop() {
        trace.stop()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeParcelable(trace, i)
    }

    companion object CREATOR : Parcelable.Creator<StoreViewedPerformanceTrace> {
        override fun createFromParcel(parcel: Parcel): StoreViewedPerformanceTrace {
            // Reads the one trace written by writeToParcel. The assertion throws if that slot was
            // null.
            return StoreViewedPerformanceTrace(parcel.readParcelable(StoreViewedPerformanceTrace::class.java.classLoader)!!)
        }

        override fun newArray(i: Int): Array<StoreViewedPerformanceTrace?> {
            return arrayOfNulls(i)
        }
    }
}
