/*
 * Filters the stores in each upstream key-and-stores pair before passing the pair on. The key
 * stays unchanged, and one pair goes out for each pair that comes in, even when no store survives
 * the filter.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.TimeSlotStateEntity

internal class FilteredStoresFlow(
    private val upstream: Flow<Pair<String, List<StoreComponentEntity>>>
) : Flow<Pair<String, List<StoreComponentEntity>>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, List<StoreComponentEntity>>>) {
        upstream.collect(FilteredStoresCollector(collector))
    }
    
    private class FilteredStoresCollector(
        private val collector: FlowCollector<Pair<String, List<StoreComponentEntity>>>
    ) : FlowCollector<Pair<String, List<StoreComponentEntity>>> {
        override suspend fun emit(value: Pair<String, List<StoreComponentEntity>>) {
            // Keeps stores without a time slot state or whose time slot request failed
            val stores = value.second
                .filter { store -> store.timeSlotEntity == null || store.timeSlotEntity == TimeSlotStateEntity.Failure }
            collector.emit(value.first to stores)
        }
    }
}
