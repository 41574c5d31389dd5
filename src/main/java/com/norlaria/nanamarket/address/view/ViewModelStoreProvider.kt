/*
 * Returns the activity's ViewModelStore when invoked, so a ViewModelLazy keeps its view model in
 * that activity's store.
 */
package com.norlaria.nanamarket.address.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
