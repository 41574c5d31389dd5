/*
 * Wraps a Firebase Performance trace that times the store finishing loading all of its content,
 * and drives it through the PerformanceTrace start/stop pair. Being Parcelable, the wrapper can
 * travel in a Bundle or Intent. It is rebuilt on the other side around the trace it wrote into the
 * parcel.
 */
package sa.pellario.store.traceperformace

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import sa.pellario.traceperformance.PerformanceTrace

@Keep
class StoreContentFullLoadedPerformanceTrace(
    private val trace: Trace = FirebasePerformance.getInstance().newTrace("Store loaded all content")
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

    companion object CREATOR : Parcelable.Creator<StoreContentFullLoadedPerformanceTrace> {
        override fun createFromParcel(parcel: Parcel): StoreContentFullLoadedPerformanceTrace {
            // Reads back the single trace that writeToParcel wrote. The non-null assertion throws
            // if the parcel held null in that slot.
            return StoreContentFullLoadedPerformanceTrace(parcel.readParcelable(StoreContentFullLoadedPerformanceTrace::class.java.classLoader)!!)
        }

        override fun newArray(i: Int): Array<StoreContentFullLoadedPerformanceTrace?> {
            return arrayOfNulls(i)
        }
    }
}
