// Stand-in for Huawei Location Kit's FusedLocationProviderClient (com.huawei.hms:location): answers the platform's last known fix.
package com.huawei.hms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(private val context: Context) {
    /**
     * Answers the passive provider's cached fix, not Huawei's fused one.
     */
    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() = Tasks.forResult(
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        )
}
