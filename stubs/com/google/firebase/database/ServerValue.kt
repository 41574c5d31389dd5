// Stand-in for Firebase Realtime Database's ServerValue (com.google.firebase:firebase-database).
package com.google.firebase.database

object ServerValue {
    /** Written as the time of the write, in milliseconds. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
