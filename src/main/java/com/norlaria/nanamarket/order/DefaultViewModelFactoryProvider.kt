/*
 * Supplies the activity's default ViewModel factory as a function, for use as a ViewModelLazy
 * factory producer.
 */
package com.norlaria.nanamarket.order

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
