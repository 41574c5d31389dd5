/*
 * Supplies the ViewModelProvider.Factory for a fragment-scoped ViewModel lookup, preferring the
 * store owner's default factory.
 */
package sa.pellario.search.presentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Owner is Lazy, so it is first resolved when invoke runs, not when this provider is built.
 */
class DefaultViewModelFactoryProvider(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {

    // Uses the owner's default factory when it provides one, else the fragment's.
    override fun invoke(): ViewModelProvider.Factory =
        (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
