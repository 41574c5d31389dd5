package com.syvonix.lib.applet.model

/** A text area's update params, as an input's. */
class UpdateTextAreaParams : UpdateInputParams()
