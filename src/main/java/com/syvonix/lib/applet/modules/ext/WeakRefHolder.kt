package com.syvonix.lib.applet.modules.ext

import java.lang.ref.WeakReference

/**
 * Receiver handed to the task of [runWeakTask].
 */
class WeakRefHolder<T>(weakRef: WeakReference<T>)
