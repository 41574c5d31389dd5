/*
 * Emits at most one key-and-stores pair for the component at the selected index in the current UI
 * state. Keys go into the view model's processedIds. StoreFilterTransform clears a key once that
 * key's details load, so selecting the same component again before then emits nothing.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import sa.pellario.home.domain.entities.BusinessSectorComponent
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.StoresListComponent

internal class BusinessSectorsEmitter(
    private val message: HomeMessage.SectorSelected,
    private val model: HomeViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<Pair<String, List<StoreComponentEntity>>>) {
        val components = model.uiState.value.components
        // An index out of range gives null, which matches no branch, so nothing is emitted.
        val component = components.getOrNull(message.index)
        
        // Each key is emitted only once until its details have been loaded
        when (component) {
            is BusinessSectorComponent -> {
                // The id is marked before the null-or-empty check, so a sector without stores is
                // marked yet emits nothing.
                val processedIds = model.processedIds
                val id = component.businessSector.id
                if (!processedIds.contains(id)) {
                    processedIds.add(id)
                    component.businessSector.stores
                        .takeIf { list -> !list.isNullOrEmpty() }
                        ?.let { list -> collector.emit(id to list) }
                }
            }
            is StoresListComponent -> {
                // All store-list components share this one fixed key, so while it is marked none
                // of them emit.
                if (!model.processedIds.contains("STORE_LIST_COMPONENT_KEY")) {
                    model.processedIds.add("STORE_LIST_COMPONENT_KEY")
                    component.stores
                        .takeIf { list -> !list.isNullOrEmpty() }
                        ?.let { list -> collector.emit("STORE_LIST_COMPONENT_KEY" to list) }
                }
            }
        }
    }
}
