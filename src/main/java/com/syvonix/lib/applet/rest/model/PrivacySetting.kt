package com.syvonix.lib.applet.rest.model

import android.content.Context

/** An applet's privacy settings: among them, why it asks for each permission. */
data class PrivacySetting(var appId: String = "", var permissionDescs: Map<String, String>? = null) {

    fun getPrivacyPermissionShowDesc(context: Context, permissionId: String): String? = permissionDescs?.get(permissionId)
}
