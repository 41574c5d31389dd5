package sa.pellario.home.presentation

import com.norlaria.nanamarket.R
import kotlinx.coroutines.flow.FlowCollector

class DeliverUnsupportedLocation(
    private val model: HomeViewModel,
) {
    /**
     * The state is always forwarded first. Submitted then also emits the unsupported-location
     * message, and every branch returns true.
     */
    suspend operator fun invoke(collector: FlowCollector<HomeEffect>, item: HomeEffect.LocationState): Boolean {
        collector.emit(item)
        return when {
            item is HomeEffect.LocationState.Submitted -> {
                collector.emit(
                    model.createSetAddressLocation(R.string.your_location_is_not_supported, ""),
                )
                true
            }
            else -> true
        }
    }
}
