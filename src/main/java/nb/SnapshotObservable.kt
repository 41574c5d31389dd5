/*
 * Wraps a database query's value listener as an RxJava stream: each subscriber gets its own
 * listener, every snapshot becomes onNext, and a cancel becomes onError. The stream never
 * completes on its own.
 */
package nb

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

/** Every value of a database location, as it changes; disposing stops listening. */
class SnapshotObservable(private val query: Query) : Observable<DataSnapshot>() {
    override fun subscribeActual(observer: Observer<in DataSnapshot>) {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = observer.onNext(snapshot)

            override fun onCancelled(error: DatabaseError) = observer.onError(error.toException())
        }
        // The disposable is handed over before the listener is added, so the observer can already
        // dispose when the first snapshot arrives.
        observer.onSubscribe(Disposables.fromAction { query.removeEventListener(listener) })
        query.addValueEventListener(listener)
    }
}
