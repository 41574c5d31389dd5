// Stand-in for Huawei Map Kit's CameraPosition (com.huawei.hms:maps).
package com.huawei.hms.maps.model

/**
 * Keeps only a target and a zoom; Map Kit's CameraPosition also holds tilt and bearing.
 */
class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f

        fun target(target: LatLng) = apply { this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun build() = CameraPosition(target, zoom)
    }
}
