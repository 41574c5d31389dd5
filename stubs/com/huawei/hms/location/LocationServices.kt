// Stand-in for Huawei Location Kit's LocationServices (com.huawei.hms:location).
package com.huawei.hms.location

import android.app.Activity

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}
