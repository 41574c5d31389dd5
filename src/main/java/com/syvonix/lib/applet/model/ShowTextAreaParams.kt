package com.syvonix.lib.applet.model

/** textarea_showKeyboard's params, as an input's. */
class ShowTextAreaParams : ShowInputParams()
