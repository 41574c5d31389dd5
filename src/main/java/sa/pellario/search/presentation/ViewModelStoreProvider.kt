/*
 * Returns the viewModelStore of a lazily resolved owner, so the owner is resolved only at the
 * first invoke.
 */
package sa.pellario.search.presentation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val owner : Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override operator fun invoke() : ViewModelStore = owner.value.viewModelStore
}
