// Stand-in for Firebase Realtime Database's DatabaseException (com.google.firebase:firebase-database).
package com.google.firebase.database

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
