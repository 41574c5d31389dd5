/*
 * Maps each applet type to its string form; parse returns the constant whose value matches
 * exactly, e.g. "remoteDebug" gives REMOTE_DEBUG, and throws IllegalArgumentException otherwise.
 */
package com.syvonix.lib.applet.modules.store

enum class FinAppletType(val value: String) {

    TRIAL("trial"),
    TEMPORARY("temporary"),
    REMOTE_DEBUG("remoteDebug"),
    REVIEW("review"),
    RELEASE("release"),
    DEVELOPMENT("development"),
    ;

    companion object {
        @JvmStatic
        fun parse(value: String): FinAppletType {
            return values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("No enum constant ${FinAppletType::class.java}(value = $value)")
        }
    }

}
