/*
 * Reads and writes the active address through the address repository. Reading wraps the result in
 * an Outcome, and writing first maps the Address model to its entity.
 */
package addressusecases

import com.norlaria.nanamarket.address.model.Address
import db.AddressRepository
import javax.inject.Inject
import mappers.AddressMapper
import nana.client.address.boundaries.entities.AddressEntity
import outcome.Outcome

/**
 * The active address, or a failure when none is set.
 */
class GetActiveAddressUseCase @Inject constructor(private val repository: AddressRepository) {
    /**
     * A null from the repository becomes a Failure that holds a NoSuchElementException, rather
     * than an exception being thrown.
     */
    suspend operator fun invoke(): Outcome<AddressEntity> =
        repository.getActiveAddress()?.let { Outcome.Success(it) }
            ?: Outcome.Failure(NoSuchElementException("no active address"))
}

class SetActiveAddressUseCase @Inject constructor(private val repository: AddressRepository) {
    suspend fun execute(address: Address) = repository.setActiveAddress(AddressMapper.toEntity(address))
}
