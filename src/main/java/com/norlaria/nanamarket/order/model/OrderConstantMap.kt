package com.norlaria.nanamarket.order.model

import android.app.Activity
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.norlaria.nanamarket.order.Orders
import events.OrderRefreshDataEvent
import events.OrderReplaceEvent
import org.greenrobot.eventbus.EventBus

/**
 * Live order state from the realtime database: an order's node "orders/<id>" holds its status name
 * under "level" and, while it waits for replacements, its window under "replacement".
 */
object OrderConstantMap {

    /** Each activity's listeners by the node they listen to: a new one for the same node replaces the old. */
    private val listeners = HashMap<Activity, HashMap<String, () -> Unit>>()

    private fun keep(activity: Activity, ref: DatabaseReference, remove: () -> Unit) {
        listeners.getOrPut(activity) { HashMap() }.put(ref.toString(), remove)?.invoke()
    }

    /** Removes the listeners added for [activity]; its screen calls this when it is destroyed. */
    fun removeListeners(activity: Activity) {
        listeners.remove(activity)?.values?.forEach { it() }
    }

    /** Moves the order to each new status the database holds and tells the list (OrderRefreshDataEvent). */
    fun checkOrderStatusValueFirebaseRealTimeDatabase(order: Orders, activity: Activity, database: FirebaseDatabase) {
        val ref = database.reference.child("orders").child(order.orderId)
        val listener = ref.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) = onChildChanged(snapshot, previousChildName)

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                val level = snapshot.value?.toString() ?: return
                if (!snapshot.key.equals("level", true) || activity.isFinishing || level == order.level) return
                order.level = level
                order.status = Orders.statusCodeOf(level)
                EventBus.getDefault().post(OrderRefreshDataEvent(order))
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        })
        keep(activity, ref) { ref.removeEventListener(listener) }
    }

    /** Keeps the order's replacement window as the database holds it (OrderReplaceEvent). */
    fun getFireBaseValueReplacement(order: Orders, activity: Activity, database: FirebaseDatabase) {
        val ref = database.reference.child("orders").child(order.orderId).child("replacement")
        val listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val replacement = snapshot.value ?: return
                if (activity.isFinishing) return
                order.replacementJson = Gson().toJson(replacement)
                EventBus.getDefault().post(OrderReplaceEvent(order))
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        keep(activity, ref) { ref.removeEventListener(listener) }
    }
}
