/*
 * Emits a StoreSelected event with the fragment's current store id into the store view model,
 * suspending until emit returns.
 */
package sa.pellario.store.presentation

class PropertyChangedCoroutine(
    private val fragment: StoreFragment,
) {
    suspend fun invokeSuspend() {
        StoreFragment.getStoreViewModelOf(fragment)
            .emit(StoreViewEvent.StoreSelected(
                StoreFragment.getStoreEntityOf(fragment).getStoreId()
            ))
    }
}
