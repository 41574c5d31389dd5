package com.syvonix.lib.applet.main

import android.view.View
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.host.Host
import org.json.JSONObject
import kotlin.math.roundToInt

/** What the home activity shows of a page-stack applet: the host's page frame. */
class ContentView(host: Host) {

    val view: View = host.page

    /** Where the capsule (the menu button) sits on the page frame, in dp; null before it is laid out. */
    fun getMenuButtonRect(): JSONObject? {
        val capsule = view.findViewById<View>(R.id.capsuleView)?.takeIf { it.width > 0 } ?: return null
        val density = capsule.resources.displayMetrics.density
        fun dp(px: Int) = (px / density).roundToInt()
        return JSONObject().put("left", dp(capsule.left)).put("top", dp(capsule.top)).put("right", dp(capsule.right))
            .put("bottom", dp(capsule.bottom)).put("width", dp(capsule.width)).put("height", dp(capsule.height))
    }
}
