/*
 * Reads the banner-repositioning result from the fragment's store view model and passes it to the
 * adapter's loading setter.
 */
package sa.pellario.store.presentation

class AdapterStateCoroutine(
    private val adapter: StoreAdapter,
    private val fragment: StoreFragment,
) {
    suspend fun invokeSuspend() {
        val flow = StoreFragment.getStoreViewModelOf(fragment).shouldRepositionStoreBanners()
        adapter.setLoading(flow)
    }
}
