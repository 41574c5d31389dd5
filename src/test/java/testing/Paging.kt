/*
 * Loads the first page of a PagingData flow without any UI. It submits each emission to an
 * AsyncPagingDataDiffer whose update callbacks do nothing, polls its snapshot every 50 ms, then
 * cancels collection and returns the loaded items.
 */
package testing

import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.PagingData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/** The items of the first page a paged list loads (as a list screen's adapter would), within 8 s. */
suspend fun <T : Any> firstPage(results: Flow<PagingData<T>>): List<T> = coroutineScope {
    // Equality serves as both identity and content check.
    val differ = AsyncPagingDataDiffer(object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }, object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {}
        override fun onRemoved(position: Int, count: Int) {}
        override fun onMoved(fromPosition: Int, toPosition: Int) {}
        override fun onChanged(position: Int, count: Int, payload: Any?) {}
    }, Dispatchers.Unconfined, Dispatchers.Unconfined)
    val collecting = launch { results.collectLatest(differ::submitData) }
    // withTimeout throws if the snapshot is still empty after 8000 ms.
    withTimeout(8000) { while (differ.snapshot().isEmpty()) delay(50) }
    // Without cancelling, coroutineScope would keep waiting on collectLatest for as long as the
    // flow stays open.
    collecting.cancel()
    differ.snapshot().items
}
