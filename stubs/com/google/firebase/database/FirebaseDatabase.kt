// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): one in-memory tree per database URL.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

/** Keys in database order: integer keys first, by value, then the rest as strings. */
internal val KEY_ORDER = compareBy<String>({ !it.isIntegerKey() }, { if (it.isIntegerKey()) it.toLong() else 0L }, { it })

private fun String.isIntegerKey() = length in 1..18 && all(Char::isDigit)

internal fun newNode() = TreeMap<String, Any?>(KEY_ORDER)

class FirebaseDatabase private constructor(internal val url: String) {
    /** Maps, Strings, Longs, Doubles and Booleans; a node never holds an empty map or a null. */
    private var root: Any? = null
    private val listeners = mutableListOf<Listening>()
    private val main = Handler(Looper.getMainLooper())
    private var lastPushTime = 0L

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    internal fun valueAt(path: List<String>, node: Any? = root): Any? =
        path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val old = root
        root = put(old, path, BeanMapper.toTree(value))
        for (l in listeners.toList()) {
            val before = valueAt(l.path, old)
            val after = valueAt(l.path, root)
            if (before != after) l.deliver(before, after)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = newNode().apply { (node as? Map<String, Any?>)?.let { putAll(it) } }
        val child = put(children[path[0]], path.drop(1), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return children.ifEmpty { null }
    }

    /** Push keys: the write time in base 36, kept rising, so they are unique and sort by time. */
    @Synchronized
    internal fun pushKey(): String {
        // SDK push IDs are 20 characters, a time prefix plus random characters; these are shorter
        // and built only from the time.
        lastPushTime = maxOf(System.currentTimeMillis(), lastPushTime + 1)
        return "-" + lastPushTime.toString(36).padStart(10, '0')
    }

    @Synchronized
    internal fun listen(path: List<String>, listener: Any) {
        val l = Listening(path, listener)
        listeners += l
        l.deliver(null, valueAt(path), initial = true)
    }

    @Synchronized
    internal fun stopListening(listener: Any) {
        listeners.removeAll { it.listener === listener }
    }

    /** One registered listener; its calls are posted to the main looper, as the real SDK does. */
    private inner class Listening(val path: List<String>, val listener: Any) {
        fun ref(key: String? = null) = DatabaseReference(this@FirebaseDatabase, if (key == null) path else path + key)

        fun deliver(before: Any?, after: Any?, initial: Boolean = false) {
            when (listener) {
                is ValueEventListener -> DataSnapshot(ref(), after).let { post { listener.onDataChange(it) } }
                is ChildEventListener -> {
                    val old = before as? Map<*, *> ?: emptyMap<String, Any?>()
                    val new = after as? Map<*, *> ?: emptyMap<String, Any?>()
                    var previous: String? = null
                    // Added and changed events go out in key order, with removals after them; the
                    // SDK sends all removals first, then additions, then changes.
                    for ((key, value) in new) {
                        val snapshot = DataSnapshot(ref(key as String), value)
                        val prev = previous
                        if (key !in old) post { listener.onChildAdded(snapshot, prev) }
                        else if (old[key] != value) post { listener.onChildChanged(snapshot, prev) }
                        previous = key
                    }
                    if (!initial) for ((key, value) in old) {
                        if (key !in new) DataSnapshot(ref(key as String), value).let { post { listener.onChildRemoved(it) } }
                    }
                }
            }
        }

        private fun post(call: () -> Unit) {
            main.post { if (synchronized(this@FirebaseDatabase) { this in listeners }) call() }
        }
    }

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        @Synchronized
        fun getInstance(url: String): FirebaseDatabase = instances.getOrPut(url) { FirebaseDatabase(url) }
    }
}
