// Stand-in for Huawei Map Kit's LatLng (com.huawei.hms:maps).
package com.huawei.hms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
