/*
 * Holds a hit-test result as an integer type code and an optional extra string.
 */
package com.syvonix.lib.applet.webview

data class HitTestResult(val type: Int, val extra: String?)
