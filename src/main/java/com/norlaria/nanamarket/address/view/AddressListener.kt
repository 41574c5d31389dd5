/*
 * Callbacks for the address rows. AddressAdapter reads the three String getters for each row's
 * text and reports taps, long presses, edits and location requests through the other methods.
 */
package com.norlaria.nanamarket.address.view

import addressitems.LocationItemModel
import com.norlaria.nanamarket.address.model.Address

interface AddressListener {
    fun onAddressIdClicked(address: Address)
    fun editAddress(address: Address)
    fun onAddressChosen(address: Address)
    fun onGpsStatusChanged(model: LocationItemModel)
    fun getAddressTypeDetailedMessage(address: Address): String
    fun getShowTitle(address: Address): String
    fun getLocationText(address: Address): String
    fun isCompleteAddress(address: Address): Boolean
}
