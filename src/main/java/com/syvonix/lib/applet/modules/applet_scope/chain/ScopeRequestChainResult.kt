package com.syvonix.lib.applet.modules.applet_scope.chain

/** How a scope request ended: allowed or not. */
class ScopeRequestChainResult {
    @set:JvmName("updateAllow")
    var allow = false

    fun setAllow(allow: Boolean) {
        this.allow = allow
    }
}

/** Told once a scope request has gone through the chain. */
fun interface IScopeRequestChainCallback {
    fun onRequestDone(result: ScopeRequestChainResult)
}
