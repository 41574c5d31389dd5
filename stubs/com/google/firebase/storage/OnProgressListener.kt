// Stand-in for Cloud Storage for Firebase's OnProgressListener (com.google.firebase:firebase-storage).
package com.google.firebase.storage

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}
