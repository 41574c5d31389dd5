/*
 * Only the close types navigateBack and navigateTo are routed to their own hooks, and every hook
 * does nothing unless overridden.
 */
package com.syvonix.lib.applet.page

internal interface PageNavigationListener {
    fun onNavigateBack() {}
    fun onNavigateTo() {}
    fun onPageOpen(openType: String) {}
    fun onPageClose(closeType: String) {
        if (closeType == "navigateBack") {
            onNavigateBack()
        }
        if (closeType == "navigateTo") {
            onNavigateTo()
        }
    }
}
