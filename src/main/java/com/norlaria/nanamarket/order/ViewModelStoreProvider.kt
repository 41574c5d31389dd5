/*
 * Returns the activity's ViewModelStore when invoked, so ViewModels are kept in that activity's
 * store.
 */
package com.norlaria.nanamarket.order

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
