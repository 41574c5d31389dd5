/*
 * Null-tolerant Boolean checks, where null counts as neither true nor false.
 */
package com.syvonix.lib.applet.modules.ext

inline val Boolean?.isFalse: Boolean get() = this == false
inline val Boolean?.isNotFalse: Boolean get() = !isFalse

inline val Boolean?.isNotTrue: Boolean get() = this != true
