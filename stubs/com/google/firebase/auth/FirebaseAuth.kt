// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): no auth server; a custom token signs in as given.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface AuthResult

class FirebaseAuth private constructor() {
    fun signInWithCustomToken(token: String): Task<AuthResult> =
        if (token.isBlank()) Tasks.forException(IllegalArgumentException("Given String is empty or null"))
        else Tasks.forResult(object : AuthResult {})

    fun signOut() {}

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
