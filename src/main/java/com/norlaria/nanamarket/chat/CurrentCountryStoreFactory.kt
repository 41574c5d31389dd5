/*
 * Lazy initializer for ChatViewModel's current-country LiveData; each call returns a new, empty
 * MutableLiveData.
 */
package com.norlaria.nanamarket.chat

import androidx.lifecycle.MutableLiveData
import nana.client.countries.boundaries.model.Country

internal object CurrentCountryStoreFactory : () -> MutableLiveData<Country> {
    override fun invoke(): MutableLiveData<Country> =
        MutableLiveData()
}
