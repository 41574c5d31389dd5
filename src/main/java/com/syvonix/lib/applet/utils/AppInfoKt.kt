package com.syvonix.lib.applet.utils

import android.content.Context

/** The host app's name as its launcher shows it. */
fun Context.getAppLabel(): String? = applicationInfo.loadLabel(packageManager)?.toString()

fun Context.getAppPackageName(): String? = packageName

/** The host app's version name. */
fun Context.getVersionName(): String? = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull()
