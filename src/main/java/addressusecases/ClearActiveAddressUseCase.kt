package addressusecases

import db.AddressRepository
import javax.inject.Inject

class ClearActiveAddressUseCase @Inject constructor(private val repository: AddressRepository) {
    operator fun invoke() = repository.clearActiveAddress()
}
