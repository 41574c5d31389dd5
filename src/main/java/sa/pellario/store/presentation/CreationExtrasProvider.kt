/*
 * Supplies view-model creation extras from the optional producer first.
 */
package sa.pellario.store.presentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerProducer: Fragment,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // If no producer was given, the hosting activity's default extras are used;
        // requireActivity throws when the fragment is detached.
        return extrasProducer?.invoke()
            ?: ownerProducer.requireActivity().defaultViewModelCreationExtras
    }
}
