/*
 * Wraps an owner producer and calls it again on every invoke, without caching the result.
 */
package sa.pellario.search.presentation

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val producer : () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override operator fun invoke() : ViewModelStoreOwner = producer()
}
