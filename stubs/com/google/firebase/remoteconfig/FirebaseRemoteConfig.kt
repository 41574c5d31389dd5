// Stand-in for Firebase Remote Config: the values come from the app's local defaults file and what is published here; no server is asked.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private val active = HashMap<String, String>()
    /** The values published on the console (none unless a test publishes some); a fetch activates them over the defaults. */
    val published = HashMap<String, String>()

    /** Reads a `<defaultsMap><entry><key/><value/></entry></defaultsMap>` XML resource. */
    fun setDefaultsAsync(context: Context, resourceId: Int): Task<Void?> {
        val parser = context.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim()
                    else if (tag == "value" && key != null) defaults[key] = parser.text.trim()
                XmlPullParser.END_TAG -> tag = null
            }
        }
        return Tasks.forResult(null)
    }

    /** Activates the defaults and the published values; true when the active values changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val fetched = defaults + published
        val changed = active != fetched
        active.clear()
        active.putAll(fetched)
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = active[key] ?: ""

    /** As Firebase reads it: 0 when there is no value or it is no number. */
    fun getDouble(key: String): Double = active[key]?.toDoubleOrNull() ?: 0.0

    /** As Firebase reads it: 1, true, t, yes, y or on (any case) is true; anything else or no value is false. */
    fun getBoolean(key: String): Boolean = active[key]?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
