// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (com.google.firebase:firebase-database): unknown keys are skipped without a warning.
package com.google.firebase.database

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties
