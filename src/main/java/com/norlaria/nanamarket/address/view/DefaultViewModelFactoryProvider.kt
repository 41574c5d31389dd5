/*
 * Returns the activity's default ViewModelProvider.Factory when invoked, so a ViewModelLazy can
 * build its view model with that factory.
 */
package com.norlaria.nanamarket.address.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
