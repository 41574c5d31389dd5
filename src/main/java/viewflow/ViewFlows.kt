package viewflow

import android.view.View
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow

/** The view's clicks, while collected. */
fun View.clicks(): Flow<Unit> = callbackFlow {
    setOnClickListener { trySend(Unit) }
    awaitClose { setOnClickListener(null) }
}

/** Lets the first value through, then drops the values that come within windowMillis of it. */
fun <T> Flow<T>.throttleFirst(windowMillis: Long): Flow<T> = flow {
    var last = 0L
    collect {
        val now = System.currentTimeMillis()
        if (last == 0L || now - last >= windowMillis) {
            last = now
            emit(it)
        }
    }
}
