/*
 * Keeps the store list shown on screen in a state flow and fills in each store's time slot when
 * asked. setStores replaces the whole list. loadTimeSlot(position) launches on the injected
 * dispatcher. It marks that store Loading, calls the time-slot use case with the active address's
 * coordinates, and writes the result back by index. The active address is resolved once, when the
 * view model is built. setStores must give a list before loadTimeSlot is called for an index in
 * it.
 */
package sa.pellario.home.presentation.storeList

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import ew.LoadDarkStoreCardTimeSlotsUseCase
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import addressusecases.GetActiveAddressUseCase
import nana.client.address.boundaries.entities.AddressEntity
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.TimeSlotStateEntity
import outcome.valueOrNull
import stores.StoreLocation

@HiltViewModel
class StoreListVM @Inject constructor(
    private val timeSlotUseCase: LoadDarkStoreCardTimeSlotsUseCase,
    private val dispatcher: CoroutineDispatcher,
    activeAddressUseCase: GetActiveAddressUseCase
) : ViewModel() {

    private val mutableStores = MutableStateFlow<List<StoreComponentEntity>>(listOf())
    val stores = mutableStores as StateFlow<List<StoreComponentEntity>>
    /**
     * runBlocking holds the constructing thread until the use case returns; the address is null
     * when the outcome carries no value.
     */
    val activeAddress: AddressEntity? = runBlocking { activeAddressUseCase().valueOrNull() }

    // A store's time slot needs loading when it failed or was never loaded.
    private val StoreComponentEntity.isUnavailable: Boolean
        get() = timeSlotEntity == TimeSlotStateEntity.Failure || timeSlotEntity == null

    fun loadTimeSlot(position: Int) {
        viewModelScope.launch(dispatcher) {
            // Reads the list as it is at launch, so position must be a valid index here or this
            // throws.
            val store = stores.value[position]
            if (store.isUnavailable) {
                // No request without a located address, so the store is not marked Loading.
                val latitude = activeAddress?.latitude ?: return@launch
                // activeAddress is non-null at this point because the previous line already
                // returned when it was null.
                val longitude = activeAddress.longitude ?: return@launch
                // A fresh list is built rather than mutating in place, because StateFlow compares
                // by equals and would not emit a list equal to its current value.
                val newData = mutableStores.value.toMutableList()
                newData[position] = newData[position].copy(
                    timeSlotEntity = TimeSlotStateEntity.Loading
                )
                mutableStores.value = newData

                val result = timeSlotUseCase(
                    StoreLocation(
                        lat = latitude,
                        lng = longitude,
                        store = store
                    )
                )

                // Re-reads the current list because setStores may have replaced it while the
                // request ran; for example, if a list of 3 was replaced by a list of 2, a result
                // for position 2 is dropped.
                val finalData = mutableStores.value.toMutableList()
                if (finalData.size > position) finalData[position] = result
                mutableStores.value = finalData
            }
        }
    }

    /**
     * Loads still in flight write their results by index into whatever list is current when they
     * finish.
     */
    fun setStores(stores: List<StoreComponentEntity>) {
        mutableStores.value = stores
    }
}
