/*
 * Shows a toast from a Context, built from either a string resource or literal text and in short
 * or long duration, and returns the Toast that is already showing.
 */
package com.syvonix.lib.applet.modules.ext

import android.content.Context
import android.widget.Toast

internal inline fun Context.longToast(resId: Int): Toast =
    Toast.makeText(this, resId, Toast.LENGTH_LONG).apply { show() }

internal inline fun Context.toast(resId: Int): Toast =
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).apply { show() }

internal inline fun Context.longToast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

internal inline fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
