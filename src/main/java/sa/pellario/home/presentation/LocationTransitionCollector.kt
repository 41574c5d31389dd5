package sa.pellario.home.presentation

import analytics.AddressSource
import com.norlaria.nanamarket.address.model.AddressRequest
import hj.AddressLookupRequest
import hj.CreateAddressParams
import kotlinx.coroutines.flow.FlowCollector
import locale.LocaleProvider
import outcome.Outcome

/**
 * Emits at most one LocationState per call (Error, Submitted or Done), and every path returns
 * right after its emit.
 */
class LocationTransitionCollector(
    private val model: HomeViewModel,
    private val pendingLocation: HomeMessage.SetLocation,
) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<in HomeEffect.LocationState>) {
        val details = pendingLocation.location
        val supportCheck = model.checkAddressSupportedUseCase(
            AddressLookupRequest(latitude = details.latitude, longitude = details.longitude),
        )
        // A failed support check emits Error with the requested location and stops before any
        // address is written.
        if (supportCheck is Outcome.Failure) {
            collector.emit(HomeEffect.LocationState.Error(supportCheck.error, details))
            return
        }
        val supported = (supportCheck as Outcome.Success).value.isSupported
        // Unsupported coordinates are never saved; Submitted carries the result of
        // isAddressVoted() instead.
        if (!supported) {
            collector.emit(HomeEffect.LocationState.Submitted(model.isAddressVoted()))
            return
        }

        val prevState = model.uiState.value
        // Throws if no active address is set. Its id, city, kind and title are kept, while the
        // coordinates come from the request and range is accuracy with any fraction dropped.
        val activeAddress = prevState.address!!
        val addressResult = model.createOrUpdateAddressUseCase(
            CreateAddressParams(
                request = AddressRequest(
                    address_id = activeAddress.id,
                    city = activeAddress.city,
                    accuracy = details.accuracy.toInt(),
                    kind = activeAddress.kind,
                    latitude = details.latitude,
                    longitude = details.longitude,
                    title = activeAddress.title,
                ),
                isGuest = model.isGuestFor(),
                userId = LocaleProvider.getUserModel().userId,
                source = AddressSource.LIST_OF_STORES.sourceName(),
            ),
        )
        if (addressResult is Outcome.Failure) {
            collector.emit(HomeEffect.LocationState.Error(addressResult.error, details))
            return
        }

        val address = (addressResult as Outcome.Success).value
        // The block is set before the active address changes and before Done is emitted, so both
        // happen with it already in place.
        model.setTransitionBlocked(true)
        model.setActiveAddressModelUseCase(address)
        collector.emit(HomeEffect.LocationState.Done)
    }
}
