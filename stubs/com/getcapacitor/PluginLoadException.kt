// Stand-in for Capacitor's PluginLoadException (com.capacitorjs:core).
package com.getcapacitor

class PluginLoadException(message: String, cause: Throwable?) : Exception(message, cause)
