// Stand-in for Firebase Realtime Database's Query (com.google.firebase:firebase-database): listens to one location.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(internal val db: FirebaseDatabase, internal val path: List<String>) {
    val ref: DatabaseReference get() = DatabaseReference(db, path)

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener = listener.also { db.listen(path, it) }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener = listener.also { db.listen(path, it) }

    fun removeEventListener(listener: ChildEventListener) {
        db.stopListening(listener)
    }

    fun removeEventListener(listener: ValueEventListener) {
        db.stopListening(listener)
    }

    /**
     * Resolves at once from memory; the SDK's get asks the server.
     */
    fun get(): Task<DataSnapshot?> = Tasks.forResult(DataSnapshot(ref, db.valueAt(path)))
}
