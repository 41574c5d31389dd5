// Stand-in for Huawei Map Kit's OnMapReadyCallback (com.huawei.hms:maps).
package com.huawei.hms.maps

interface OnMapReadyCallback {
    fun onMapReady(map: HuaweiMap)
}
