// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database).
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(db, path + pathString.split('/').filter { it.isNotEmpty() })

    fun push() = child(db.pushKey())

    /**
     * Completes at once; the SDK's task completes only when the server confirms the write.
     */
    fun setValue(value: Any?): Task<Void?> {
        db.write(path, value)
        return Tasks.forResult(null)
    }

    override fun toString() = db.url.trimEnd('/') + path.joinToString("") { "/$it" }
}
