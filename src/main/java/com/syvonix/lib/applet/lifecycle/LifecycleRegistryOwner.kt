/*
 * Implemented by anything that exposes a LifecycleRegistry for observers to join.
 */
package com.syvonix.lib.applet.lifecycle

interface LifecycleRegistryOwner {

    val lifecycleRegistry: LifecycleRegistry
}
