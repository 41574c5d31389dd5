// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage): objects are kept in memory.
package com.google.firebase.storage

class FirebaseStorage private constructor() {
    val reference: StorageReference = StorageReference("")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}
