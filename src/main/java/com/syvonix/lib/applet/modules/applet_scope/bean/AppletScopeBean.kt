package com.syvonix.lib.applet.modules.applet_scope.bean

/** A scope an applet asks for ("scope.camera", "scope.userLocation", ...) and what the user answered. */
class AppletScopeBean(val scope: String, var status: Status = Status.UNSET) {

    enum class Status {
        UNSET, ALLOW, ALLOW_WHEN_USING, DISALLOW;

        fun isAtLeastAllowWhenUsing() = this == ALLOW || this == ALLOW_WHEN_USING
    }

    val isAllow: Boolean get() = status.isAtLeastAllowWhenUsing()

    val isLocationScope: Boolean get() = scope in LOCATION_SCOPES

    companion object {
        private val LOCATION_SCOPES = setOf("scope.userLocation", "scope.userLocationBackground")

        /** The most the stored location scopes allow together. */
        @JvmStatic
        fun getCombineLocationScopeStatus(scopes: List<AppletScopeBean>): Status {
            val statuses = scopes.filter { it.isLocationScope }.map { it.status }
            return when {
                Status.ALLOW in statuses -> Status.ALLOW
                Status.ALLOW_WHEN_USING in statuses -> Status.ALLOW_WHEN_USING
                Status.DISALLOW in statuses -> Status.DISALLOW
                else -> Status.UNSET
            }
        }

        /** The id a privacy setting describes a scope's permission under ("scope.camera" gives "camera"). */
        @JvmStatic
        fun scopeToPermissionId(scope: String): String = scope.removePrefix("scope.")
    }
}
