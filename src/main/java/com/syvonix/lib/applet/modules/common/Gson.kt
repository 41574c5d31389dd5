package com.syvonix.lib.applet.modules.common

import com.google.gson.Gson

/** The SDK's one Gson. */
@get:JvmName("gSon")
val gSon: Gson by lazy { Gson() }

fun getGSon(): Gson = gSon
