package com.syvonix.lib.applet.debug.json.annotation

/** Marks a field that goes into a message's JSON. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonField
