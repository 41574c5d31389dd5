/*
 * Turns sheet events and the active address into state transitions for a BaseViewModel holding
 * LocationState. toTransition merges four independent branches: the active address stream (paired
 * with the current country), LocationUpdate events (resolved into a saved active address),
 * AvailabilityRequest events (mapped to enabled, disabled or failure) and CloseCommand events
 * (mapped to CloseEvent). Handling a LocationUpdate reads the address already held in state, so an
 * address must have reached the state before a location update is processed.
 */
package com.norlaria.nanamarket.login.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import analytics.AddressSource
import com.norlaria.nanamarket.address.model.AddressRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import hj.AddressLookupRequest
import hj.CreateAddressParams
import javax.inject.Inject
import models.AddressModel
import jj.AddressSupport
import jn.BaseViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import lj.CheckAddressSupportedUseCase
import lj.CreateOrUpdateAddressUseCase
import lj.GetActiveAddressFlowUseCase
import lj.SetActiveAddressModelUseCase
import lw.LocationAvailability
import mw.GetLocationAvailabilityAndUpdatesFlowUseCase
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.countries.boundaries.model.Country
import outcome.Outcome
import qw.CheckPermissionsUseCase
import v9.AddressResolved
import v9.AddressTransition
import v9.AvailabilityRequest
import v9.CloseCommand
import v9.CloseEvent
import v9.LocationDisabled
import v9.LocationEnabled
import v9.LocationFailure
import v9.LocationState
import v9.LocationUpdate
import v9.LocationViewState
import guest.GuestUserChecker
import locale.LocaleProvider
import xk.CurrentCountryUseCase
import location.LocationRequest

@ExperimentalCoroutinesApi
@HiltViewModel
class LocationBottomSheetViewModel @Inject constructor(
    private val getActiveAddressFlowUseCase: GetActiveAddressFlowUseCase,
    private val checkPermissionsUseCase: CheckPermissionsUseCase,
    private val checkAddressSupportedUseCase: CheckAddressSupportedUseCase,
    private val createOrUpdateAddressUseCase: CreateOrUpdateAddressUseCase,
    private val setActiveAddressModelUseCase: SetActiveAddressModelUseCase,
    private val getSelectedCountryUseCase: CurrentCountryUseCase,
    private val getLocationAvailabilityAndUpdatesFlowUseCase: GetLocationAvailabilityAndUpdatesFlowUseCase,
) : BaseViewModel<LocationState>(initialState = LocationState()) {

    /**
     * An address counts as physical when kind is null or "physical_location", and only while the
     * current state holds no error, so the same address can produce Skip instead of
     * AddressResolved when an error is present.
     */
    private val AddressEntity.isPhysicalLocation: Boolean
        get() = (kind == null || kind == "physical_location") && state.value.error == null

    /**
     * The incoming event flow is the receiver here, so each filterIsInstance filters events, while
     * the address branch runs regardless of events.
     */
    override fun toTransition(flow: Flow<Any>): Flow<Any> = with(flow) {
        merge(
            getActiveAddressFlowUseCase()
                .map { addressResult: Outcome<AddressEntity> ->
                    val selectedCountry: Country = getSelectedCountryUseCase().filterNotNull().first()
                    // A failed address lookup becomes Idle and its error is dropped.
                    when (addressResult) {
                        is Outcome.Failure -> AddressTransition.Idle
                        is Outcome.Success -> {
                            val address: AddressEntity = addressResult.value
                            when {
                                address.isPhysicalLocation -> {
                                    // Permissions are re-checked on every address emission, so a
                                    // grant made since the previous emission shows up on the next
                                    // one.
                                    val hasLocationPermission: Boolean = checkLocationPermissions()
                                    AddressResolved(
                                        address = address,
                                        permitted = hasLocationPermission,
                                        country = selectedCountry
                                    )
                                }
                                else -> AddressTransition.Skip(address, selectedCountry)
                            }
                        }
                    }
                },
            filterIsInstance<LocationUpdate>()
                .flatMapLatest { locationUpdate: LocationUpdate ->
                    flow { emit(value = locationUpdate.onLocationChanged()) }
                        .onStart { emit(LocationViewState.Loading) }
                },
            filterIsInstance<AvailabilityRequest>()
                .flatMapLatest {
                    // flatMapLatest cancels the previous observation when a new
                    // AvailabilityRequest arrives, so only one availability stream is active at a
                    // time.
                    getLocationAvailabilityAndUpdatesFlowUseCase.observe(LocationRequest(3600000L, 3600000L))
                        .map { result ->
                            when (result) {
                                is LocationAvailability.Disabled -> LocationDisabled
                                is LocationAvailability.Enabled -> LocationEnabled
                                is LocationAvailability.Failure -> LocationFailure(result.error)
                            }
                        }
                },
            filterIsInstance<CloseCommand>()
                .flatMapLatest {
                    // Each CloseCommand yields exactly one CloseEvent.
                    flowOf(CloseEvent)
                }
        )
    }

    /**
     * Fine and coarse location are checked together in one call; the result is whatever areGranted
     * reports for that pair.
     */
    suspend fun checkLocationPermissions(): Boolean {
        return checkPermissionsUseCase.areGranted(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
    }

    /**
     * As an extension on LocationUpdate, location is the update's own value. The result comes from
     * up to two remote steps (support check, then create or update), stopping at the first
     * failure; each Failure carries the location that caused it.
     */
    suspend fun LocationUpdate.onLocationChanged(): LocationViewState {
        val addressSupportedResult: Outcome<AddressSupport> =
            checkAddressSupportedUseCase(
                AddressLookupRequest(
                    longitude = location.longitude,
                    latitude = location.latitude
                )
            )
        return when (addressSupportedResult) {
            is Outcome.Failure -> LocationViewState.Failure(addressSupportedResult.error, location)
            is Outcome.Success -> {
                val addressSupport: AddressSupport = addressSupportedResult.value
                when {
                    // An unsupported point ends with Dismiss flagged as out of service, without
                    // saving anything.
                    addressSupport.isSupported -> {
                        // The non-null assertion throws if the state holds no address yet.
                        val address: AddressEntity = state.value.address!!

                        // Keeps the stored address id, city, kind and title but replaces the
                        // coordinates with the new fix; accuracy is truncated by toInt, so 12.9
                        // becomes 12. The guest flag and user id both come from LocaleProvider's
                        // user model, read twice.
                        val request: CreateAddressParams = CreateAddressParams(
                            request = AddressRequest(
                                address_id = address.id,
                                city = address.city,
                                accuracy = location.accuracy.toInt(),
                                kind = address.kind,
                                latitude = location.latitude,
                                longitude = location.longitude,
                                title = address.title,
                            ),
                            isGuest = GuestUserChecker.isGuest(LocaleProvider.getUserModel()),
                            userId = LocaleProvider.getUserModel().userId,
                            source = AddressSource.LIST_OF_STORES.value
                        )

                        when (val addressResult: Outcome<AddressModel> =
                            createOrUpdateAddressUseCase(request)) {
                            is Outcome.Failure -> LocationViewState.Failure(
                                addressResult.error,
                                location
                            )
                            is Outcome.Success -> {
                                // The saved model is made active only after a successful save; the
                                // return value of setActiveAddressModelUseCase is not inspected,
                                // so Completed follows either way.
                                setActiveAddressModelUseCase(addressResult.value)
                                LocationViewState.Completed
                            }
                        }
                    }
                    else -> LocationViewState.Dismiss(isOutOfService = true)
                }
            }
        }
    }
}
