/*
 * Holds the confirm-location sheet's state and the messages that act on it: each Reducer returns a
 * copy of LocationState with a few fields replaced, while the plain objects and classes change no
 * state and serve as intents, effects or outcomes.
 */
package v9

import com.norlaria.nanamarket.nanalocation.NanaLocation
import jn.Reducer
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.countries.boundaries.model.Country

/**
 * The confirm-location sheet: the active address it confirms and how the location lookup goes.
 */
data class LocationState(
    val address: AddressEntity? = null,
    val country: Country? = null,
    val permitted: Boolean = false,
    val locationEnabled: Boolean? = null,
    val loading: Boolean = false,
    val error: Throwable? = null
)

// Intents of the sheet
class LocationUpdate(val location: NanaLocation)
object AvailabilityRequest
object CloseCommand

// Effects
object CloseEvent

/**
 * Idle carries nothing; Skip carries an address together with its country.
 */
sealed class AddressTransition {
    object Idle : AddressTransition()
    class Skip(val address: AddressEntity, val country: Country) : AddressTransition()
}

/**
 * Sets address, country and permission together, leaving loading, locationEnabled and error as
 * they were.
 */
class AddressResolved(val address: AddressEntity, val permitted: Boolean, val country: Country) : Reducer<LocationState> {
    override fun reduce(state: LocationState) = state.copy(address = address, permitted = permitted, country = country)
}

/**
 * Turning location on clears any earlier error, but leaves loading unchanged.
 */
object LocationEnabled : Reducer<LocationState> {
    override fun reduce(state: LocationState) = state.copy(locationEnabled = true, error = null)
}

/**
 * Ends loading without recording an error, so the sheet sees a disabled location rather than a
 * failure.
 */
object LocationDisabled : Reducer<LocationState> {
    override fun reduce(state: LocationState) = state.copy(locationEnabled = false, loading = false)
}

class LocationFailure(val error: Throwable) : Reducer<LocationState> {
    override fun reduce(state: LocationState) = state.copy(error = error, loading = false)
}

sealed class LocationViewState {
    /**
     * Only raises the flag; the address and any old error stay until another reducer replaces
     * them.
     */
    object Loading : LocationViewState(), Reducer<LocationState> {
        override fun reduce(state: LocationState) = state.copy(loading = true)
    }

    /**
     * Reduces exactly as LocationFailure does, and also carries the location that was being looked
     * up.
     */
    class Failure(val error: Throwable, val location: NanaLocation) : LocationViewState(), Reducer<LocationState> {
        override fun reduce(state: LocationState) = state.copy(error = error, loading = false)
    }

    /**
     * Completed and Dismiss are not Reducers and change no state.
     */
    object Completed : LocationViewState()

    class Dismiss(val isOutOfService: Boolean) : LocationViewState()
}
