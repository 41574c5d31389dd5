/*
 * Default hook for an applet's about page that returns false, plus a factory that builds a
 * subclass reflectively from a class name.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo

open class AboutAppletHandler {
    open fun goToAboutPage(context: Context, appInfo: FinAppInfo): Boolean {
        return false
    }

    companion object {
        fun getInstance(className: String?): AboutAppletHandler? {
            // A null name returns null directly; an unknown class or a failed cast is caught,
            // printed and gives null.
            return if (className != null) {
                try {
                    val clazz: Class<*> = Class.forName(className)
                    clazz.newInstance() as AboutAppletHandler
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }
    }
}
