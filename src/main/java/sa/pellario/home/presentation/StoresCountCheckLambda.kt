package sa.pellario.home.presentation

import com.norlaria.nanamarket.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards a location check result. When exactly one store is found, SingleStoreFound is
 * emitted first, followed by a one second pause; a LocationSupported result is followed by
 * the your_location_is_not_supported message.
 */
class StoresCountCheckLambda(private val model: HomeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<HomeEffect>, value: HomeEffect.LocationCheckResult): Boolean {
        // The single-store check runs only when neither hasAddressFor nor
        // hasBalanceExpiringSoonFor holds.
        if (value is HomeEffect.LocationCheckResult.StoresFound && !model.hasAddressFor() && !model.hasBalanceExpiringSoonFor()) {
            val allStores = mutableListOf<sa.pellario.home.domain.entities.StoreComponentEntity>()
            value.components.filterIsInstance<sa.pellario.home.domain.entities.StoresListComponent>()
                .forEach { storesList -> storesList.stores?.let { allStores.addAll(it) } }
            value.components.filterIsInstance<sa.pellario.home.domain.entities.BusinessSectorComponent>()
                .forEach { sector -> sector.businessSector.stores?.let { allStores.addAll(it) } }
            // Both component kinds count together: one list store plus one sector store makes 2,
            // so there is no single-store effect.
            if (allStores.size == 1) {
                collector.emit(HomeEffect.LocationCheckResult.SingleStoreFound(allStores.first()))
                // Holds SingleStoreFound for a second before the original result follows.
                delay(1000L)
            }
        }
        collector.emit(value)
        if (value is HomeEffect.LocationCheckResult.LocationSupported) {
            collector.emit(model.createSetAddressLocation(R.string.your_location_is_not_supported, ""))
        }
        return true
    }
}
