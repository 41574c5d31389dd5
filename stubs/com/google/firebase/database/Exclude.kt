// Stand-in for Firebase Realtime Database's @Exclude (com.google.firebase:firebase-database): the property is neither written nor read.
package com.google.firebase.database

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class Exclude
