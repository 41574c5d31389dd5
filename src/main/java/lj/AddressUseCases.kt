/*
 * Use cases built on AddressRepository handle the user's addresses: creating or editing one,
 * setting and following the active address, and checking delivery coverage at a point. The
 * suspending ones return an Outcome built by outcomeOf, and the active address stream maps each
 * value to one.
 */
package lj

import analytics.AddressAnalytics
import db.AddressRepository
import hj.AddressLookupRequest
import hj.CreateAddressParams
import javax.inject.Inject
import jj.AddressSupport
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import mappers.AddressMapper
import models.AddressModel
import nana.client.address.boundaries.entities.AddressEntity
import outcome.Outcome
import outcome.outcomeOf

/**
 * Saves an address on the server and returns it as saved; a guest's is returned as given.
 */
class CreateOrUpdateAddressUseCase @Inject constructor(private val repository: AddressRepository) {
    suspend operator fun invoke(params: CreateAddressParams): Outcome<AddressModel> = outcomeOf {
        val request = params.request
        // A guest's address is built straight from the request with no server call, so its id is
        // whatever the request held.
        val model = if (params.isGuest) {
            AddressModel(
                id = request.address_id, kind = request.kind, title = request.title,
                latitude = request.latitude, longitude = request.longitude,
                city = request.city, accuracy = request.accuracy, location = request.location
            )
        } else {
            // A signed-in user gets the server's saved copy, mapped to the model.
            AddressMapper.toModel(repository.createOrUpdate(request))
        }
        // The event is tracked only after the save returns, because an exception from
        // createOrUpdate leaves the block before this line.
        AddressAnalytics.getInstance().track(
            if (params.isEdit) "address_updated" else "address_created",
            "id=${model.id} user=${params.userId} source=${params.source}"
        )
        model
    }
}

class SetActiveAddressModelUseCase @Inject constructor(private val repository: AddressRepository) {
    /**
     * The model is mapped to an entity before it becomes the active address.
     */
    suspend operator fun invoke(address: AddressModel) = repository.setActiveAddress(AddressMapper.toEntity(address))
}

/**
 * The active address and each later change of it; no address is a failure.
 */
class GetActiveAddressFlowUseCase @Inject constructor(private val repository: AddressRepository) {
    /**
     * A null active address becomes a Failure instead of ending the flow, so later addresses still
     * come through.
     */
    operator fun invoke(): Flow<Outcome<AddressEntity>> = repository.activeAddress.map { address ->
        address?.let { Outcome.Success(it) } ?: Outcome.Failure(NoSuchElementException("no active address"))
    }
}

class CheckAddressSupportedUseCase @Inject constructor(private val repository: AddressRepository) {
    suspend operator fun invoke(request: AddressLookupRequest): Outcome<AddressSupport> = outcomeOf {
        // Only the coordinates go to the repository, and its answer is wrapped as AddressSupport.
        AddressSupport(repository.isSupported(request.latitude, request.longitude))
    }
}
