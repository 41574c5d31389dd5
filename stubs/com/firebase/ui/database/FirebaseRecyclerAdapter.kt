// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (com.firebaseui:firebase-ui-database): one row per child of the query, kept live while listening.
package com.firebase.ui.database

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

abstract class FirebaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val options: FirebaseRecyclerOptions<T>) :
    RecyclerView.Adapter<VH>() {
    private val snapshots = ArrayList<DataSnapshot>()

    private fun indexOf(key: String?) = snapshots.indexOfFirst { it.key == key }

    private val listener = object : ChildEventListener {
        override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
            val index = if (previousChildName == null) 0 else indexOf(previousChildName) + 1
            snapshots.add(index, snapshot)
            notifyItemInserted(index)
        }

        override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
            val index = indexOf(snapshot.key)
            snapshots[index] = snapshot
            notifyItemChanged(index)
        }

        override fun onChildRemoved(snapshot: DataSnapshot) {
            val index = indexOf(snapshot.key)
            snapshots.removeAt(index)
            notifyItemRemoved(index)
        }

        override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            onChildRemoved(snapshot)
            onChildAdded(snapshot, previousChildName)
        }

        // Errors are dropped here; the FirebaseUI adapter passes them to an onError method that a
        // subclass can override.
        override fun onCancelled(error: DatabaseError) {}
    }

    fun startListening() {
        options.query.addChildEventListener(listener)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun stopListening() {
        options.query.removeEventListener(listener)
        snapshots.clear()
        notifyDataSetChanged()
    }

    /** The row's data mapped onto the model class; throws DatabaseException when it can't be. */
    fun getItem(position: Int): T = options.parse(snapshots[position])

    override fun getItemCount() = snapshots.size

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, getItem(position))

    protected abstract fun onBindViewHolder(holder: VH, position: Int, model: T)
}
