package com.syvonix.lib.applet.main.host

/** Steers an applet's run: the state of its service. */
class HostController {

    private val serviceStatus = ServiceStatus()

    fun serviceStatus() = serviceStatus

    /** Whether the service (the applet's JS side) is ready; what waits for it runs once it is. */
    class ServiceStatus {

        @Volatile
        var isReady = false
            private set

        private val waiting = ArrayList<() -> Unit>()

        fun ready() {
            isReady = true
            val actions = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
            actions.forEach { it() }
        }

        fun doOnReady(action: () -> Unit) {
            synchronized(waiting) {
                if (!isReady) {
                    waiting += action
                    return
                }
            }
            action()
        }

        /** The service starts over: not ready until it says so again. */
        fun reset() {
            isReady = false
        }
    }
}
