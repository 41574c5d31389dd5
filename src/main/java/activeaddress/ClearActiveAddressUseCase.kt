/*
 * Clears the active address by handing the call straight to the address repository.
 */
package activeaddress

import db.AddressRepository
import javax.inject.Inject

class ClearActiveAddressUseCase @Inject constructor(private val repository: AddressRepository) {
    suspend operator fun invoke() = repository.clearActiveAddress()
}
