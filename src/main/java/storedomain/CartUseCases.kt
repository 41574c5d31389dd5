/*
 * Holds two use cases. One wraps the home repository's first-time-slot call in an Outcome. The
 * other exposes the store repository's recommended products as a cold Flow.
 */
package storedomain

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import outcome.Outcome
import outcome.outcomeOf
import params.FirstTimeSlotParams
import sa.pellario.home.data.HomeRepository
import result.getOrNull
import sa.pellario.store.data.StoreRepository
import sa.pellario.store.domain.entity.FirstTimeSlotEntity
import sa.pellario.store.domain.entity.ProductsEntity

/** A store's first time slot for a delivery point. */
class GetFirstTimeSlotUseCase @Inject constructor(private val repository: HomeRepository) {
    /**
     * Only storeId, latitude and longitude from the params reach the repository.
     */
    suspend operator fun invoke(params: FirstTimeSlotParams): Outcome<FirstTimeSlotEntity> =
        outcomeOf { repository.getFirstTimeSlot(params.storeId, params.latitude, params.longitude) }
}

/** The store's recommended products, offered beside a cart. */
class GetRecommendationProductsInCartUseCase @Inject constructor(private val repository: StoreRepository) {
    operator fun invoke(storeId: String): Flow<ProductsEntity> = flow {
        // Emits at most once. When getOrNull yields null nothing is emitted and the flow just
        // completes, and each new collector runs the call again.
        repository.recommended(storeId, null, LIMIT).getOrNull()?.let { emit(it) }
    }

    private companion object {
        /**
         * Limits the request to 10 products, with null passed as the second argument.
         */
        const val LIMIT = 10
    }
}
