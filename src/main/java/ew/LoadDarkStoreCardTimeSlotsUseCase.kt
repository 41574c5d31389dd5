package ew

import javax.inject.Inject
import outcome.Outcome
import outcome.outcomeOf
import sa.pellario.home.data.HomeRepository
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.TimeSlotStateEntity
import stores.StoreLocation

/** A store card with its first time slot at the location, or Failure when it could not be read. */
class LoadDarkStoreCardTimeSlotsUseCase @Inject constructor(private val repository: HomeRepository) {
    suspend operator fun invoke(request: StoreLocation): StoreComponentEntity {
        val slot = outcomeOf { repository.getFirstTimeSlot(request.store.store.storeId, request.lat, request.lng) }
        return request.store.copy(
            timeSlotEntity = when (slot) {
                is Outcome.Success -> TimeSlotStateEntity.StoreTimeSlot(slot.value)
                is Outcome.Failure -> TimeSlotStateEntity.Failure
            }
        )
    }
}
