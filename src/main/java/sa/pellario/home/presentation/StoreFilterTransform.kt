/*
 * Handles a selected-store effect: it re-emits the effect, fetches extra details for the selected
 * stores at the user's address, then emits the loaded stores. Removing the key from processedIds
 * here lets BusinessSectorsEmitter emit that key again.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import stores.StoreLocation

internal class StoreFilterTransform(
    private val model: HomeViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<HomeEffect>,
        item: HomeEffect.StoreEffect.StoreSelected
    ): Boolean {
        collector.emit(item)
        val locations = item.pair.second.map { store ->
            StoreLocation(
                lat = model.uiState.value.address?.latitude ?: 0.0,
                lng = model.uiState.value.address?.longitude ?: 0.0,
                store = store,
            )
        }
        
        val result = model.getStoresListExtraDetailsUseCase(item.pair.first to locations)
        // Allow the same key to be requested again once its details are loaded
        model.processedIds.remove(result.first)
        collector.emit(HomeEffect.StoreEffect.StoresLoaded(result.second))
        return true
    }
}
