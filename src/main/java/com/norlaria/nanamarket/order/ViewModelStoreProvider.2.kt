package com.norlaria.nanamarket.order

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Gives ViewModelLazy the activity's store, which is read only when the model is first needed.
 */
class ViewModelStoreProvider(
    private val activity: ComponentActivity
): () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
