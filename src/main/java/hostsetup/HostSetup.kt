package hostsetup

import host.ActivityHost

/** Keeps the host activity for the platform views it shows. */
object HostSetup {
    var host: ActivityHost? = null
        private set

    fun install(host: ActivityHost) {
        this.host = host
    }
}
