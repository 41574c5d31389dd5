/*
 * Creates a handler of the caller's reified type T from a class name through its no-arg
 * constructor. It returns null when the name is blank, when the class is not assignable to T, or
 * when anything throws, and it logs the last two cases.
 */
package com.syvonix.lib.applet.sdk.api

import com.syvonix.lib.applet.modules.log.FLog

object AppletDelegateHandlerFactory {

    inline fun <reified T : Any> newHandlerInstance(className: String?): T? {
        try {
            if (className.isNullOrBlank()) {
                return null
            }
            val targetClass = Class.forName(className)
            return if (!T::class.java.isAssignableFrom(targetClass)) {
                FLog.d("createInstance", "Class $className is not assignable to ${T::class.simpleName}")
                null
            } else {
                targetClass.getDeclaredConstructor().newInstance() as T
            }
        } catch (t: Throwable) {
            FLog.d("newInstance", "Failed to create instance for class: $className", t)
        }
        return null
    }
}
