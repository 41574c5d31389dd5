package com.syvonix.lib.applet.utils

object ReflectionUtils {

    /** Whether [obj]'s own class declares a method [name] (a subclass overriding it, not only inheriting it). */
    @JvmStatic
    fun hasMethod(obj: Any?, name: String): Boolean =
        obj != null && obj.javaClass.declaredMethods.any { it.name == name }
}
