// Stand-in for Huawei Map Kit's CameraUpdate (com.huawei.hms:maps).
package com.huawei.hms.maps

import com.huawei.hms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val position: CameraPosition)
