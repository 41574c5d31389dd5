package com.syvonix.lib.applet.rest.model

/** A rule of a grey release: who (key) gets which value. */
data class GrayAppletVersionConfig(val key: String?, val value: Any?)
