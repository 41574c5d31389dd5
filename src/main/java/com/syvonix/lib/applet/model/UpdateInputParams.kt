package com.syvonix.lib.applet.model

/** updateInput's params: the input and what changes of it (a missing part stays). */
open class UpdateInputParams(
    val inputId: Long = 0,
    val value: String? = null,
    val style: InputStyle? = null
)
