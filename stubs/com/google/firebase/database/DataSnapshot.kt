// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database).
package com.google.firebase.database

class DataSnapshot internal constructor(val ref: DatabaseReference, val value: Any?) {
    val key: String? get() = ref.key

    fun exists() = value != null

    fun hasChildren() = (value as? Map<*, *>)?.isNotEmpty() == true

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (key, child) -> DataSnapshot(ref.child(key as String), child) } ?: emptyList()

    /** Maps the data onto [valueType] by its setters and public fields; throws DatabaseException when it can't. */
    fun <T> getValue(valueType: Class<T>): T? = BeanMapper.fromTree(value, valueType)

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}
