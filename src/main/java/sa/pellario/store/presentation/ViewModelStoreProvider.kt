/*
 * Uses the activity's store, so view models outlive the fragment and are shared.
 */
package sa.pellario.store.presentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val ownerProducer: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer.requireActivity().viewModelStore
}
