/*
 * Returns the hosting activity's default factory, so view models are built at activity scope.
 */
package sa.pellario.store.presentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProvider(
    private val owner: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        owner.requireActivity().defaultViewModelProviderFactory
}
