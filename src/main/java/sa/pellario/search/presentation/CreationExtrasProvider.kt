/*
 * Supplies ViewModel creation extras on demand, preferring an explicitly given producer over
 * anything read from the owner.
 */
package sa.pellario.search.presentation

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer : (() -> CreationExtras)?,
    private val owner : Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    // Falls back to the owner's default extras, then to the empty extras.
    override operator fun invoke() : CreationExtras {
        // The producer's result is non-null by type, so the owner Lazy is resolved only when no
        // producer was given.
        return extrasProducer?.invoke() ?: owner.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        }
    }
}
