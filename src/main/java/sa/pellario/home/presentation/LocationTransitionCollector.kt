package sa.pellario.home.presentation

import analytics.AddressSource
import hj.AddressDetails
import hj.CreateOrUpdateAddressRequest
import hj.LocationRequest
import kotlinx.coroutines.flow.FlowCollector
import ov.OperationResult
import vl.LocaleProvider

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
            LocationRequest(latitude = details.latitude, longitude = details.longitude),
        )
        // A failed support check emits Error with the requested location and stops before any
        // address is written.
        if (supportCheck is OperationResult.Failure) {
            collector.emit(HomeEffect.LocationState.Error(supportCheck.value, details))
            return
        }
        val supported = (supportCheck as OperationResult.Success).value.supported
        // Unsupported coordinates are never saved; Submitted carries the result of
        // isAddressVoted() instead.
        if (!supported) {
            collector.emit(HomeEffect.LocationState.Submitted(model.isAddressVoted()))
            return
        }

        val prevState = model.state.value
        // Throws if no active address is set. Its id, city, kind and title are kept, while the
        // coordinates come from the request and range is accuracy with any fraction dropped.
        val activeAddress = prevState.activeAddress!!
        val addressResult = model.createOrUpdateAddressUseCase(
            CreateOrUpdateAddressRequest(
                address = AddressDetails(
                    id = activeAddress.id,
                    details = activeAddress.city,
                    range = details.accuracy.toInt(),
                    kind = activeAddress.kind,
                    latitude = details.latitude,
                    longitude = details.longitude,
                    title = activeAddress.title,
                ),
                isGuest = model.isGuestFor(),
                userID = LocaleProvider.current().userId,
                address_source = AddressSource.LIST_OF_STORES.sourceName,
            ),
        )
        if (addressResult is OperationResult.Failure) {
            collector.emit(HomeEffect.LocationState.Error(addressResult.value, details))
            return
        }

        val address = (addressResult as OperationResult.Success).value
        // The block is set before the active address changes and before Done is emitted, so both
        // happen with it already in place.
        model.setTransitionBlocked(true)
        model.setActiveAddressModelUseCase(address)
        collector.emit(HomeEffect.LocationState.Done)
    }
}
