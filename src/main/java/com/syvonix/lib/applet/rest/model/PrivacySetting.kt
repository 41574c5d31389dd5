package com.syvonix.lib.applet.rest.model

/** An applet's privacy settings. */
data class PrivacySetting(var appId: String = "")
