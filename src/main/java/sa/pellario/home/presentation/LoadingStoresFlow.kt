/*
 * Marks every store in each upstream key-and-stores pair as loading. It copies each store with
 * timeSlotEntity set to Loading and keeps the key and the list order, so downstream code sees the
 * whole group as in progress.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.TimeSlotStateEntity

internal class LoadingStoresFlow(
    private val upstream: Flow<Pair<String, List<StoreComponentEntity>>>
) : Flow<Pair<String, List<StoreComponentEntity>>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, List<StoreComponentEntity>>>) {
        upstream.collect(LoadingStoresCollector(collector))
    }
    
    private class LoadingStoresCollector(
        private val collector: FlowCollector<Pair<String, List<StoreComponentEntity>>>
    ) : FlowCollector<Pair<String, List<StoreComponentEntity>>> {
        override suspend fun emit(value: Pair<String, List<StoreComponentEntity>>) {
            // Whatever state a store had, including Failure, is replaced, and an empty list maps
            // to an empty list.
            val stores = value.second.map { store ->
                store.copy(timeSlotEntity = TimeSlotStateEntity.Loading)
            }
            collector.emit(value.first to stores)
        }
    }
}
