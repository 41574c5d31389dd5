// Stand-in for FirebaseUI's FirebaseRecyclerOptions (com.firebaseui:firebase-ui-database; Maven can't resolve its POM, which imports a firebase-bom Central doesn't serve).
package com.firebase.ui.database

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query

class FirebaseRecyclerOptions<T> private constructor(internal val query: Query, private val modelClass: Class<T>) {
    internal fun parse(snapshot: DataSnapshot): T = snapshot.getValue(modelClass)!!

    class Builder<T> {
        private lateinit var options: FirebaseRecyclerOptions<T>

        fun setQuery(query: Query, modelClass: Class<T>) = apply { options = FirebaseRecyclerOptions(query, modelClass) }

        fun build() = options
    }
}
