package com.syvonix.lib.applet.model

/** showKeyboard's params: the input, its keyboard type ("text", "number", "idcard", "digit"), its value and place. */
open class ShowInputParams(
    val inputId: Long? = null,
    val type: String? = null,
    val defaultValue: String? = null,
    val style: InputStyle? = null
)

/** Where an input stands on its page, in dp. */
class InputStyle(val left: Float = 0f, val top: Float = 0f, val width: Float = 0f, val height: Float = 0f)
