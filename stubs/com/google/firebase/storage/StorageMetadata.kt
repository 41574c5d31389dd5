// Stand-in for Cloud Storage for Firebase's StorageMetadata (com.google.firebase:firebase-storage).
package com.google.firebase.storage

/**
 * Keeps only the content type and the size, while Firebase's metadata also has a name, a path,
 * custom metadata and more.
 */
class StorageMetadata internal constructor(val contentType: String?, val sizeBytes: Long) {
    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?) = apply { this.contentType = contentType }

        fun build() = StorageMetadata(contentType, 0)
    }
}
