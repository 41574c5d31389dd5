/*
 * Maps a location status onto the effects the home screen receives: each status is re-emitted, and
 * for Detecting, or any status other than Detected, an address-location effect with a matching
 * message follows it.
 */
package sa.pellario.home.presentation

import com.norlaria.nanamarket.R
import kotlinx.coroutines.flow.FlowCollector

suspend fun transformLocationEffect(
    collector: FlowCollector<HomeEffect>,
    it: HomeEffect.LocationStatus,
    viewModel: HomeViewModel
): Boolean = with(collector) {
    when (it) {
        is HomeEffect.LocationStatus.Detecting -> {
            emit(it)
            // Emitted after the status itself, so the collector always sees the status before the
            // address text that describes it.
            emit(
                viewModel.createSetAddressLocation(
                    R.string.detecting_your_current_location,
                    ""
                )
            )
        }

        is HomeEffect.LocationStatus.Detected -> emit(it)

        else -> {
            emit(it)
            emit(
                viewModel.createSetAddressLocation(
                    R.string.location_service_is_off,
                    ""
                )
            )
        }
    }
    // Never stops the transformation
    true
}
