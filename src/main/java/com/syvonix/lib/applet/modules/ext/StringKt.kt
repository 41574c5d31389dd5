/*
 * String helpers that treat null and "" alike.
 */
package com.syvonix.lib.applet.modules.ext

/**
 * Both null and "" give default.
 */
fun String?.defaultIfEmpty(default: String = ""): String = if (isNullOrEmpty()) default else this

/**
 * Calls default only when it is needed.
 */
inline fun String?.defaultIfEmptyLazy(default: () -> String): String = if (isNullOrEmpty()) default() else this

fun String?.isNotEmpty(): Boolean = !isNullOrEmpty()

fun nullToEmpty(value: String?): String = value ?: ""
