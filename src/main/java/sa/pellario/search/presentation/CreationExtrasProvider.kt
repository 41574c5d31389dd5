package sa.pellario.search.presentation

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import n3.a_2

class CreationExtrasProvider(
    private val extrasProducer : (() -> a_2)?,
    private val owner : Lazy<ViewModelStoreOwner>,
) : () -> a_2 {
    // Falls back to the owner's default extras, then to the empty extras.
    override operator fun invoke() : a_2 {
        // A non-null producer result wins; the owner is resolved only when it is absent or returns
        // null.
        return extrasProducer?.invoke() ?: owner.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                // Used when the owner offers no default creation extras.
                a_2.a_3.b
            }
        }
    }
}
