/*
 * Backs the lite store page through data binding. start loads the cart's custom products from
 * StoreDatabase, then launches the banner and time-slot requests on a main-thread scope and
 * publishes their results through LiveData. Between prepare and release, cart events arriving over
 * EventBus reload the custom products, and each reload notifies bound observers through the
 * property registry. release unregisters from EventBus and cancels the scope, so it belongs at the
 * end of the page's life, just as prepare belongs before cart events are expected.
 */
package viewmodel

import android.content.Context
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.norlaria.nanamarket.product.AddCustomProductDialogFragment
import com.norlaria.nanamarket.store.model.CustomProduct
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.store.model.StoreMenu
import com.norlaria.nanamarket.store.view.CustomProductAdapter
import com.norlaria.nanamarket_v2.enities.BannerItem
import events.AddItemEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sa.pellario.store.data.StoreRepository
import storage.StoreDatabase

/**
 * The lite store's page: the store's banners and menus, whether it is open, and the custom products in its cart
 * (a product the user names, with a photo), which change with the cart.
 */
class StoreViewModel(private val context: Context, private val store: Store?, private val repository: StoreRepository) : Observable {
    /**
     * Registry behind the Observable methods; notifying with property id 0 tells data binding that
     * every property may have changed.
     */
    val callbacks = PropertyChangeRegistry()
    /**
     * Set to true when there is no store or no store id, so the page can close.
     */
    val closeEvent = MutableLiveData<Boolean>()
    /**
     * True when the store's first time slot says it is not open.
     */
    val closedEvent = MutableLiveData<Boolean>()
    val bannersLiveData = MutableLiveData<ArrayList<BannerItem>>()
    /**
     * Computed once at construction; empty when there is no store.
     */
    val menus: List<StoreMenu> = store?.getStoreMenuList(store).orEmpty()
    val storeName: String? get() = store?.name
    private var customProducts: List<CustomProduct>? = null
    private var adapter: CustomProductAdapter? = null
    // While a photo is uploading, the list is not reloaded under its row.
    private var uploading = false
    private val scope = MainScope()

    fun getStoreId(): String? = store?.storeId

    fun hasCustomProducts() = !customProducts.isNullOrEmpty()

    fun getCustomProductList() = customProducts

    /**
     * While true, refresh skips reloading.
     */
    fun setUploading(uploading: Boolean) {
        this.uploading = uploading
    }

    fun bindCustomProductAdapter(adapter: CustomProductAdapter?) {
        this.adapter = adapter
        adapter?.updateItems(customProducts.orEmpty())
    }

    /** Cart changes reach the list from now on. */
    fun prepare() {
        EventBus.getDefault().register(this)
    }

    fun start() {
        // setValue must run on the main thread; the returned Unit ends start early.
        val store = store ?: return closeEvent.setValue(true)
        val storeId = store.storeId ?: return closeEvent.setValue(true)
        // Runs synchronously before any request, so products show even if the requests fail.
        loadCustomProducts()
        // Banners are fetched first and the time slot after them, in the same coroutine; a failure
        // of either is ignored by the empty left branch.
        scope.launch {
            repository.banners(storeId).fold({}) { banners ->
                bannersLiveData.value = ArrayList(banners.map { BannerItem(it.image, it.name, it.deepLink, it.status) })
            }
            repository.firstTimeSlot(storeId, store.latitude, store.longitude).fold({}) { closedEvent.value = !it.isOpenStore }
        }
    }

    fun refresh() {
        if (!uploading) loadCustomProducts()
    }

    fun release() {
        EventBus.getDefault().unregister(this)
        // Once cancelled, the scope starts no new coroutines, so a start after release loads
        // products but makes no requests.
        scope.cancel()
    }

    fun onAddCustomProductClick(view: View) {
        val storeId = store?.storeId ?: return
        // The context is cast to FragmentActivity and throws otherwise; the tag carries the store
        // id.
        AddCustomProductDialogFragment.newInstance(storeId).show((context as FragmentActivity).supportFragmentManager, "AddCustomProductDialogFragment$storeId")
    }

    /**
     * MAIN mode delivers the event on the main thread, so the reload and the binding notification
     * run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddItemEvent(event: AddItemEvent) = refresh()

    // The cart's products that carry their own title are the ones the user named.
    private fun loadCustomProducts() {
        val storeId = store?.storeId
        // Only list items with a title count, and a missing image becomes an empty string; for
        // example, items titled "Milk" and null leave just "Milk".
        customProducts = StoreDatabase.getListItems(StoreDatabase.getActiveListId(storeId), storeId).filter { it.title != null }
            .map { CustomProduct(it.title, it.img.orEmpty(), it.id, it.product_id, storeId) }
        callbacks.notifyCallbacks(this, 0, null)
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) = callbacks.add(callback)

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) = callbacks.remove(callback)
}
