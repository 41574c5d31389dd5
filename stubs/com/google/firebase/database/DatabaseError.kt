// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database).
package com.google.firebase.database

class DatabaseError internal constructor(val message: String) {
    fun toException() = DatabaseException(message)
}
