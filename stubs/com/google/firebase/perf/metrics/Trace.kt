// Stand-in for Firebase Performance Monitoring's Trace (com.google.firebase:firebase-perf): logs its duration when stopped.
package com.google.firebase.perf.metrics

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log

class Trace internal constructor(private val name: String, private var startTime: Long) : Parcelable {
    fun start() {
        startTime = SystemClock.elapsedRealtime()
    }

    /**
     * Logs every call; Firebase ignores stopping a trace that is unstarted or already stopped.
     */
    fun stop() {
        Log.d("FirebasePerformance", "trace $name: ${SystemClock.elapsedRealtime() - startTime} ms")
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(startTime)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Trace> {
            override fun createFromParcel(source: Parcel) = Trace(source.readString()!!, source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Trace>(size)
        }
    }
}
