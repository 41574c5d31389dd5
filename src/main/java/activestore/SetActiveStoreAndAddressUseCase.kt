package activestore

import address.SetActiveStoreAndAddressInput
import javax.inject.Inject
import session.StoreSession

/** Makes the store and its address the ones the store session shops in. */
class SetActiveStoreAndAddressUseCase @Inject constructor() {
    operator fun invoke(input: SetActiveStoreAndAddressInput) = StoreSession.start(input.store.id, input.address)
}
