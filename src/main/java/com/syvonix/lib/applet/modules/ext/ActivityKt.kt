package com.syvonix.lib.applet.modules.ext

import android.app.Activity

fun Activity.isFinishingOrDestroyed(): Boolean = isFinishing || isDestroyed
