/*
 * Maps permission identifiers onto a fixed set of authorization categories, so one category check
 * covers both mini-program "scope." strings and Android manifest permission names.
 */
package com.syvonix.lib.applet.modules.auth.constant

import android.Manifest

enum class AuthEnum {
    AUTH_USERINFO,
    AUTH_USER_LOCATION,
    AUTH_RECORD,
    AUTH_READ_EXTERNAL_STORAGE,
    AUTH_WRITE_EXTERNAL_STORAGE,
    AUTH_CAMERA,
    AUTH_BLUETOOTH,
    AUTH_CONTACT,
    AUTH_PHONE_NUMBER,
    AUTH_ADD_CALENDAR,
    AUTH_UNKNOWN;

    companion object {
        @JvmStatic
        fun getAuthEnumFromValue(value: String): AuthEnum {
            // Matching is exact and case-sensitive, and several keys share one category: both
            // location scopes and the fine and coarse location permissions all give
            // AUTH_USER_LOCATION, and READ_MEDIA_IMAGES counts as AUTH_READ_EXTERNAL_STORAGE. Any
            // other string gives AUTH_UNKNOWN.
            return when (value) {
                "scope.userInfo" -> AUTH_USERINFO
                "scope.userLocation" -> AUTH_USER_LOCATION
                "scope.userLocationBackground" -> AUTH_USER_LOCATION
                "scope.record" -> AUTH_RECORD
                "scope.writePhotosAlbum" -> AUTH_WRITE_EXTERNAL_STORAGE
                "scope.camera" -> AUTH_CAMERA
                "scope.addPhoneContact" -> AUTH_CONTACT
                "scope.addPhoneCalendar" -> AUTH_ADD_CALENDAR
                "scope.getPhoneNumber" -> AUTH_PHONE_NUMBER
                "scope.bluetooth" -> AUTH_BLUETOOTH
                Manifest.permission.ACCESS_FINE_LOCATION -> AUTH_USER_LOCATION
                Manifest.permission.ACCESS_COARSE_LOCATION -> AUTH_USER_LOCATION
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> AUTH_WRITE_EXTERNAL_STORAGE
                Manifest.permission.READ_EXTERNAL_STORAGE -> AUTH_READ_EXTERNAL_STORAGE
                Manifest.permission.CAMERA -> AUTH_CAMERA
                Manifest.permission.READ_MEDIA_IMAGES -> AUTH_READ_EXTERNAL_STORAGE
                else -> AUTH_UNKNOWN
            }
        }
    }
}
