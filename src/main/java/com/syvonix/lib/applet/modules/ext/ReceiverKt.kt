package com.syvonix.lib.applet.modules.ext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import androidx.core.content.ContextCompat

/** Registers [receiver] for the app's own broadcasts only (not exported), on every API level. */
fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    permission: String?,
    scheduler: Handler?
): Intent? = ContextCompat.registerReceiver(this, receiver, filter, permission, scheduler, ContextCompat.RECEIVER_NOT_EXPORTED)
