package navigation

import android.content.Context
import android.content.Intent
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.store.view.LiteStoreActivity
import nana.client.address.boundaries.entities.AddressEntity
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.store.presentation.StoreActivity
import storage.StoreDatabase
import w9.Counter

/**
 * Opens a store the device has saved: the lite store for a lite one, else the store page (on a category, brand, the
 * custom product or the store's cart when asked).
 */
fun Context.openStore(store: StoreEntity, address: AddressEntity, categoryId: String? = null, subCategoryId: String? = null,
                      brand: StoreBrandEntity? = null, openCustomProduct: Boolean = false, openStoreCart: Boolean = false) {
    val saved = StoreDatabase.getStore(store.id)
    AppController.colorSchema = saved?.storeStyle?.colorSchema ?: Counter()
    if (saved?.isLiteStore() == 1) {
        AppController.currentStore = saved
        startActivity(Intent(this, LiteStoreActivity::class.java))
    } else {
        StoreActivity.launch(this, store, address, openCustomProduct, categoryId = categoryId, subCategoryId = subCategoryId,
            brandEntity = brand, openStoreCart = openStoreCart)
    }
}
