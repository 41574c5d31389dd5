/*
 * A Parcelable timing contract: start opens a measurement and stop closes it.
 */
package sa.pellario.traceperformance

import android.os.Parcelable

import androidx.annotation.Keep

@Keep
interface PerformanceTrace : Parcelable {
    fun start()
    fun stop()
}
